/* Stand-in for the platform's UrlService (not the real one): the domain context URL is the request's client
 * full context path without its closing "/". URLs built on it resolve to local files through
 * kd.bos.fileservice.LocalFileStore. */
package kd.bos.url;

import kd.bos.context.RequestContext;

public final class UrlService {
    private UrlService() {
    }

    public static String getDomainContextUrl() {
        String path = RequestContext.get().getClientFullContextPath();
        if (path == null) {
            return "";
        }
        return path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
    }
}
