/*
 * Turns a QueryOption into the "scanParam" object of a data-store scan request for one device.
 * Each criteria expression becomes its own filter group. Projection, time bounds and limit are
 * copied across, and results are always ordered by timestamp, descending.
 */
package com.bradalin.cloudservice;

import com.bradalin.service.ACObject;
import com.bradalin.service.Comparison;
import com.bradalin.service.Criteria;
import com.bradalin.service.Expression;
import com.bradalin.service.QueryOption;

import java.util.ArrayList;
import java.util.Arrays;

class ScanQueryParameter extends DStoreQueryParameter {

	public static final int ORDER_ASC = 1;
	public static final int ORDER_DESC = 2;

	private ACObject scanParam = new ACObject();
	
	ScanQueryParameter(long deviceId, QueryOption queryOption) {
		super(1, 2);
		putKeys(scanParam, "id", deviceId);
		if (queryOption.getCriteria() != null) {
			ArrayList<Object> rootFilterList = new ArrayList<>();
			Criteria criteria = queryOption.getCriteria();
			for (Expression expr : criteria.getExpressions()) {
				// Every expression must be a Comparison; any other Expression type throws
				// ClassCastException here.
				Comparison comparison = (Comparison) expr;
				ArrayList<Object> filter = new ArrayList<>();
				ACObject filterObj = new ACObject();
				filterObj.put("key", comparison.key);
				filterObj.put("operator", comparison.operator);
				filterObj.put("value", comparison.value);
				filter.add(filterObj);
				ACObject filterListItem = new ACObject();
				// Each group holds a single comparison with connector 1, so n expressions yield n
				// groups.
				filterListItem.put("connector", 1);
				filterListItem.put("filter", filter);
				rootFilterList.add(filterListItem);
			}
			scanParam.put("filters", rootFilterList);
		}
		 
		String[] projection = queryOption.getProjection();
		if (projection != null && projection.length > 0) {
			ArrayList<String> select = new ArrayList<>(Arrays.asList(projection));
			// timestamp is always added to a non-empty projection, matching the orderBy key. E.g.
			// projection [temp] selects [temp, timestamp].
			select.add("timestamp");
			scanParam.put("select", select);
		} else {
			scanParam.delete("select");
		}
		// A zero or negative time leaves that bound open. A set bound becomes a TimeKey holding
		// _border 1 beside the timestamp.
		if (queryOption.getStartTime() > 0) {
			TimeKey startTime = new TimeKey(queryOption.getStartTime());
			scanParam.put("startKeys", startTime);
		}
		if (queryOption.getEndTime() > 0) {
			TimeKey endTime = new TimeKey(queryOption.getEndTime());
			scanParam.put("endKeys", endTime);
		}
		
		ArrayList<Object> orders = new ArrayList<>();
		orders.add(new Order("timestamp", ORDER_DESC));
		scanParam.put("orderBy", orders);
		scanParam.put("limit", queryOption.getLimit());

		this.put("scanParam", scanParam);
	}

	static class TimeKey extends ACObject {
		
		private TimeKey(long time) {
			put("_border", 1);
			put("timestamp", time);
		}
	}
	
	static class Order extends ACObject {

		private Order(String key, int order) {
			put("key", key);
			put("order", order);
		}
	}
}
