/*
 * Wraps the jsonrpc4j HTTP JSON-RPC client so that every instance gets a fixed 10-second connect
 * timeout and a 30-second read timeout, whichever of the four constructors builds it.
 */
package com.inet.xportal.web.jsonrpc;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.googlecode.jsonrpc4j.JsonRpcHttpClient;

import java.net.URL;
import java.util.Map;

/**
 * The http client for RPC with application.
 *
 */
public class CloudRpcHttpClient extends JsonRpcHttpClient {

  /**
   * Milliseconds passed to setConnectionTimeoutMillis, so 10000 gives 10 seconds to open the
   * connection.
   */
  private static final int CONNECTION_TIMEOUT_MAX = 10000;

  /**
   * Milliseconds passed to setReadTimeoutMillis, so a reply that takes longer than 30 seconds ends
   * the call with a timeout instead of waiting.
   */
  private static final int EXECUTION_TIMEOUT_MAX = 30000;

  public CloudRpcHttpClient(URL serviceUrl, Map<String, String> headers) {
    super(serviceUrl, headers);
    super.setConnectionTimeoutMillis(CONNECTION_TIMEOUT_MAX);
    super.setReadTimeoutMillis(EXECUTION_TIMEOUT_MAX);
  }

  public CloudRpcHttpClient(URL serviceUrl) {
    super(serviceUrl);
    super.setConnectionTimeoutMillis(CONNECTION_TIMEOUT_MAX);
    super.setReadTimeoutMillis(EXECUTION_TIMEOUT_MAX);
  }

  /**
   * The mapper, headers and gzip flags go unchanged to the parent, and only the timeouts are set
   * afterward.
   */
  public CloudRpcHttpClient(ObjectMapper mapper, URL serviceUrl,
      Map<String, String> headers, boolean gzipRequests,
      boolean gzipResponses) {
    super(mapper, serviceUrl, headers, gzipRequests, gzipResponses);
    super.setConnectionTimeoutMillis(CONNECTION_TIMEOUT_MAX);
    super.setReadTimeoutMillis(EXECUTION_TIMEOUT_MAX);
  }

  public CloudRpcHttpClient(ObjectMapper mapper, URL serviceUrl,
      Map<String, String> headers) {
    super(mapper, serviceUrl, headers);
    super.setConnectionTimeoutMillis(CONNECTION_TIMEOUT_MAX);
    super.setReadTimeoutMillis(EXECUTION_TIMEOUT_MAX);
  }
}
