// Stand-in for EasyHttp (com.hjq.http.model.BodyType): how a request body is encoded.
package com.hjq.http.model;

public enum BodyType {
    JSON
}
