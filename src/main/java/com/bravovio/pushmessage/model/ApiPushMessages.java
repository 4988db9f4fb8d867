/*
 * Holds the fastjson-parsed reply to the push-message request; PushService shows a message only
 * when status is "success" and data is non-null.
 */
package com.bravovio.pushmessage.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;

@JSONType
public class ApiPushMessages {
	@JSONField(name="status")
	public String status;
	
	@JSONField(name="data")
	public MessageData data;
	
	@JSONType
	public static class MessageData {
		@JSONField(name="id")
		public int id;
		
		@JSONField(name="title")
		public String title;
		
		@JSONField(name="description")
		public String description;
		
		/**
		 * An empty image_url makes PushService post a text-only notification.
		 */
		@JSONField(name="image_url")
		public String imageUrl;
		
		@JSONField(name="click_url")
		public String clickUrl;
	}
}
