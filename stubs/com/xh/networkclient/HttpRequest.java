// Stand-in for the vendor network client's (com.xh.networkclient) request methods.
package com.xh.networkclient;

public class HttpRequest {
    public enum RequestMethod {GET, POST, DELETE, PUT, PATCH}
}
