/*
 * Starts Vert.x 2 by reflection, serves one HTTP request and one event bus message, and reads both
 * through the mixin interfaces the Vert.x objects are cast to. call finds a public method by name
 * and argument types and invokes it. handler wraps a lambda in a dynamic proxy of the Vert.x
 * Handler interface. The request handler completes a future with the method, URI, query, status
 * code and status message it reads, and the test compares that text after making its own request.
 * The bus check then sends order-1 to the address orders and reads the received message.
 */
package mixins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.mixins.fusionreactor.api.vertx.FusionReactorVertxBaseMessageMixin;
import java.mixins.fusionreactor.api.vertx.FusionReactorVertxHttpRequestMixin;
import java.mixins.fusionreactor.api.vertx.FusionReactorVertxHttpResponseMixin;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.junit.Test;

/**
 * Runs in its own JVM with Vert.x 2 in place of Vert.x 3 (see pom.xml). The two share an artifact
 * name, so Vert.x 2 is reached by reflection here; what the mixins give is read through their
 * interfaces.
 */
public class Vertx2Test {

    /** Calls the public method of a Vert.x 2 interface with that name that takes these arguments. */
    private static Object call(Object target, String type, String name, Object... args) throws Exception {
        // The label lets a parameter mismatch jump to the next candidate method instead of only
        // the next parameter.
        search:
        for (Method m : Class.forName(type).getMethods()) {
            if (!m.getName().equals(name) || m.getParameterCount() != args.length) continue;
            for (int i = 0; i < args.length; i++) {
                Class<?> p = m.getParameterTypes()[i];
                // A primitive parameter accepts only an Integer argument, which covers the port
                // and the status code; any other parameter needs an instance of its type, so a
                // null argument never matches.
                if (p.isPrimitive() ? !(args[i] instanceof Integer) : !p.isInstance(args[i])) continue search;
            }
            return m.invoke(target, args);
        }
        // Reached only when no public method matched by name, count and types.
        throw new NoSuchMethodException(type + "." + name);
    }

    private static Object handler(Consumer<Object> body) throws ClassNotFoundException {
        Class<?> type = Class.forName("org.vertx.java.core.Handler");
        // Only handle runs the body; equals and hashCode use identity so the proxy behaves when
        // stored or compared, and any other method, such as toString, returns the text handler.
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            switch (method.getName()) {
                case "handle": body.accept(args[0]); return null;
                case "equals": return proxy == args[0];
                case "hashCode": return System.identityHashCode(proxy);
                default: return "handler";
            }
        });
    }

    @Test
    public void requestResponseAndMessageAnswerThroughTheirMixins() throws Exception {
        // newVertx is found by name, so no Vert.x 2 type has to appear in this source.
        Object vertx = Class.forName("org.vertx.java.core.VertxFactory").getMethod("newVertx").invoke(null);
        CompletableFuture<String> seen = new CompletableFuture<>();
        Object server = call(vertx, "org.vertx.java.core.Vertx", "createHttpServer");
        call(server, "org.vertx.java.core.http.HttpServer", "requestHandler", handler(request -> {
            try {
                FusionReactorVertxHttpRequestMixin req = (FusionReactorVertxHttpRequestMixin) request;
                Object response = call(request, "org.vertx.java.core.http.HttpServerRequest", "response");
                // The status 202 and the message Taken are set before the response mixin is read,
                // so its getters can be checked against them.
                call(response, "org.vertx.java.core.http.HttpServerResponse", "setStatusCode", 202);
                call(response, "org.vertx.java.core.http.HttpServerResponse", "setStatusMessage", "Taken");
                FusionReactorVertxHttpResponseMixin res = (FusionReactorVertxHttpResponseMixin) response;
                seen.complete(req.method() + " " + req.absoluteURI() + " " + req.query() + " " + res.getStatusCode() + " " + res.getStatusMessage());
                call(response, "org.vertx.java.core.http.HttpServerResponse", "end");
            } catch (Exception e) {
                // The handler cannot throw checked exceptions, so any failure is put on the future
                // and surfaces at seen.get.
                seen.completeExceptionally(e);
            }
        }));
        int port;
        // Binding port 0 and closing the socket yields a free port number for listen.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        CompletableFuture<Object> listening = new CompletableFuture<>();
        // listen takes the port, the host and a handler that is called once the server is bound;
        // the test waits up to ten seconds for it before sending.
        call(server, "org.vertx.java.core.http.HttpServer", "listen", port, "127.0.0.1", handler(listening::complete));
        listening.get(10, TimeUnit.SECONDS);
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/path?x=1").openConnection();
            assertEquals(202, connection.getResponseCode());
            // The body is read to its end and the stream is closed, so the exchange finishes
            // before the handler's text is awaited.
            try (InputStream in = connection.getInputStream()) {
                in.readAllBytes();
            }
            assertEquals("GET http://127.0.0.1:" + port + "/path?x=1 x=1 202 Taken", seen.get(10, TimeUnit.SECONDS));

            CompletableFuture<FusionReactorVertxBaseMessageMixin<?>> message = new CompletableFuture<>();
            Object bus = call(vertx, "org.vertx.java.core.Vertx", "eventBus");
            call(bus, "org.vertx.java.core.eventbus.EventBus", "registerHandler", "orders", handler(m -> message.complete((FusionReactorVertxBaseMessageMixin<?>) m)));
            // Sending with a reply handler gives the message a reply address, which the receiver
            // must see as non-null.
            call(bus, "org.vertx.java.core.eventbus.EventBus", "send", "orders", "order-1", handler(reply -> { }));
            FusionReactorVertxBaseMessageMixin<?> received = message.get(10, TimeUnit.SECONDS);
            assertEquals("order-1 orders", received.body() + " " + received.address());
            assertNotNull(received.replyAddress());
        } finally {
            // Closing the server and stopping Vert.x in finally releases the port and threads even
            // when a check fails.
            call(server, "org.vertx.java.core.http.HttpServer", "close");
            call(vertx, "org.vertx.java.core.Vertx", "stop");
        }
    }
}
