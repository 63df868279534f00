/*
 * Parses a JSON response string into a ResponseObject using Jackson, wrapping any parse failure in
 * a checked exception.
 */
package com.bribetor.icity.http;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

public class ProtocolHelper {

	private static ObjectMapper mapper;

	private static ObjectMapper getMapper() {
		// Returns the stored mapper if it is set; otherwise it builds a new ObjectMapper and does
		// not keep it.
		return mapper == null ? new ObjectMapper() : mapper;
	}

	public static ResponseObject parserRes(String res) throws Exception {
		try {
			return getMapper().readValue(res, new TypeReference<ResponseObject>() {
			});
		} catch (Exception e) {
			throw new Exception("解析相应的json出错", e);
		}
	}
}
