package com.bradalin.service;

/**
 * Data published under a topic.
 */
public class TopicData {
    public Topic topic;
    public String data;
}
