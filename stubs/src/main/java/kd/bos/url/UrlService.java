/*
 * Stand-in for the host platform's UrlService: the address comes from the system property
 * kd.domain.contextUrl, by default this machine.
 */
package kd.bos.url;

public class UrlService {
    public static String getDomainContextUrl() {
        return System.getProperty("kd.domain.contextUrl", "http://localhost:8080");
    }
}
