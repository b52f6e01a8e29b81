/**
 * Stand-in for the Qiyu ("unicorn") SDK's ConsultSource (not served here): where a customer-service request comes
 * from (page uri, page title, custom information for the agent).
 */
package com.qiyukf.unicorn.api;

public class ConsultSource {

    public final String uri;
    public final String title;
    public final String custom;

    public ConsultSource(String uri, String title, String custom) {
        this.uri = uri;
        this.title = title;
        this.custom = custom;
    }
}
