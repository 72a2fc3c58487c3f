// Stand-in for the maker's youymi framework (com.youymi.youymiframework), which no registry
// serves; written from its callers in this project.
package com.youymi.youymiframework.service;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * Result envelope. succeed starts as true. Additional properties (e.g. total, rows) are written
 * as top-level JSON keys beside succeed, msg and data.
 */
public class ServiceResult<T> implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean succeed = true;

	private String msg;

	private T data;

	private Map<String, Object> additionalProperties = new LinkedHashMap<String, Object>();

	public ServiceResult() {
	}

	public ServiceResult(T data) {
		this.data = data;
	}

	public boolean isSucceed() {
		return succeed;
	}

	public void setSucceed(boolean succeed) {
		this.succeed = succeed;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}

	@JsonAnyGetter
	public Map<String, Object> getAdditionalProperties() {
		return additionalProperties;
	}

	@JsonIgnore
	public Object getAdditionalProperties(String name) {
		return additionalProperties.get(name);
	}

	public void setAdditionalProperties(String name, Object value) {
		additionalProperties.put(name, value);
	}
}
