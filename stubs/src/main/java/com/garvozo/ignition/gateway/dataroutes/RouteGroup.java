// Stand-in for the host platform's group of web routes under a module's mount path.
package com.garvozo.ignition.gateway.dataroutes;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.servlet.http.HttpServletResponse;

/**
 * Stand-in for the host platform's group of web routes under a module's mount path. A path part
 * written {@code :name} matches any one part, handed to the handler as a parameter.
 */
public class RouteGroup {
    private final List<Route> routes = new CopyOnWriteArrayList<>();

    public RouteBuilder newRoute(String path) {
        return new RouteBuilder(path);
    }

    /** The route matching the path, with the parameters it takes from it, or null. */
    public Match match(String path) {
        String[] parts = path.split("/");
        for (Route r : routes) {
            String[] want = r.path().split("/");
            if (want.length != parts.length) {
                continue;
            }
            Map<String, String> params = new HashMap<>();
            boolean ok = true;
            for (int i = 0; i < want.length && ok; i++) {
                if (want[i].startsWith(":")) {
                    params.put(want[i].substring(1), parts[i]);
                } else {
                    ok = want[i].equals(parts[i]);
                }
            }
            if (ok) {
                return new Match(r, params);
            }
        }
        return null;
    }

    /** Answers a request. */
    @FunctionalInterface
    public interface RouteHandler {
        Object handle(RequestContext request, HttpServletResponse response) throws Exception;
    }

    /** A mounted route. */
    public record Route(String path, RouteHandler handler, String type, WicketAccessControl access) {
    }

    /** A route that matched, with its parameters. */
    public record Match(Route route, Map<String, String> params) {
    }

    /** Builds a route; {@link #mount()} adds it. */
    public class RouteBuilder {
        private final String path;
        private RouteHandler handler;
        private String type = "text/plain";
        private WicketAccessControl access;

        RouteBuilder(String path) {
            this.path = path;
        }

        public RouteBuilder handler(RouteHandler handler) {
            this.handler = handler;
            return this;
        }

        public RouteBuilder type(String type) {
            this.type = type;
            return this;
        }

        public RouteBuilder restrict(WicketAccessControl access) {
            this.access = access;
            return this;
        }

        public void mount() {
            routes.add(new Route(path, handler, type, access));
        }
    }
}
