/*
 * Starts a Play NettyServer on a free local port with an empty temporary application folder and
 * sends it plain HTTP requests. It then reads, through mixin interfaces, the server, the captured
 * request headers and an Http.Context. Global stores each Scala header Play builds in the shared
 * HEADERS list, and the test reads that list after each request. After the server stops, the test
 * builds Netty 3 requests and events, router definitions and Scala tuples, options, eithers and
 * maps directly. It checks that each mixin accessor returns what the object was built with.
 */
package mixins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.mixins.fusionreactor.api.FusionReactorNettyServerMixin;
import java.mixins.fusionreactor.api.play.FusionReactorDefaultHttpRequestMixin;
import java.mixins.fusionreactor.api.play.FusionReactorHashMapMixin;
import java.mixins.fusionreactor.api.play.FusionReactorHttp$ContextMixin;
import java.mixins.fusionreactor.api.play.FusionReactorPlayDefaultUpstreamHandler$$anon$1;
import java.mixins.fusionreactor.api.play.FusionReactorRequestHeader$$anon$4Mixin;
import java.mixins.fusionreactor.api.play.FusionReactorRightMixin;
import java.mixins.fusionreactor.api.play.FusionReactorRouter$HandlerDefMixin;
import java.mixins.fusionreactor.api.play.FusionReactorRouter$Routes$$anon$4Mixin;
import java.mixins.fusionreactor.api.play.FusionReactorSomeMixin;
import java.mixins.fusionreactor.api.play.FusionReactorTuple2Mixin;
import java.mixins.fusionreactor.api.play.FusionReactorUpstreamMessageEventMixin;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.channel.UpstreamMessageEvent;
import org.jboss.netty.channel.local.DefaultLocalClientChannelFactory;
import org.jboss.netty.handler.codec.http.DefaultHttpRequest;
import org.jboss.netty.handler.codec.http.HttpMethod;
import org.jboss.netty.handler.codec.http.HttpVersion;
import org.junit.Test;

import play.GlobalSettings;
import play.api.Mode;
import play.api.mvc.Handler;
import play.core.Router;
import play.core.StaticApplication;
import play.core.server.NettyServer;
import play.mvc.Http;
import scala.Option;
import scala.Some;
import scala.Tuple2;
import scala.collection.immutable.HashMap;
import scala.util.Right;

/** Runs in its own JVM with Scala 2.11 (see pom.xml): Play, Netty 3 and Scala objects answer through their mixins. */
public class PlayTest {
    /** Every Scala request header Play hands to the global's onRouteRequest. */
    static final List<Object> HEADERS = new CopyOnWriteArrayList<>();

    /** The application's global (application.global in application.conf): records each request header. */
    public static class Global extends GlobalSettings {
        @Override
        public Handler onRouteRequest(Http.RequestHeader request) {
            try {
                // req$1 is not part of Http.RequestHeader, so it is read by reflection; if the
                // field is missing or unreadable, routing fails with an IllegalStateException.
                HEADERS.add(request.getClass().getField("req$1").get(request));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            // Returning null gives the route no handler, so each request to /nowhere ends as a
            // 404.
            return null;
        }
    }

    private static int request(String method, int port) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/nowhere").openConnection();
        c.setRequestMethod(method);
        // Only the status code is read; the response body is left unread.
        return c.getResponseCode();
    }

    @Test
    public void playNettyAndScalaObjectsAnswerThroughTheirMixins() throws Exception {
        File dir = Files.createTempDirectory("play").toFile();
        int port;
        // Binding port 0 and then closing the socket yields a free port number to give to the
        // server.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        StaticApplication application = new StaticApplication(dir);
        NettyServer server = new NettyServer(application, Option.apply((Object) port), Option.empty(), "127.0.0.1", Mode.Prod());
        try {
            assertSame(application, ((FusionReactorNettyServerMixin) server).applicationProvider());
            assertEquals(404, request("GET", port));
            Object header = HEADERS.get(0);
            // The first captured header, from the GET, must expose a positive id through its
            // mixin.
            long id = ((FusionReactorPlayDefaultUpstreamHandler$$anon$1) header).id();
            assertTrue(id > 0);
            // The context is built with the header's own id, so that the context mixin's id can be
            // compared with it; the three maps are empty and the body is null.
            Http.Context context = new Http.Context(id, (play.api.mvc.RequestHeader) header, null,
                    Collections.emptyMap(), Collections.emptyMap(), Collections.emptyMap());
            assertEquals(Long.valueOf(id), ((FusionReactorHttp$ContextMixin) context).id());

            request("HEAD", port);
            Object copy = null;
            // After the HEAD request, the header that is checked is the last captured one
            // implementing the copied-header mixin.
            for (Object h : HEADERS) {
                if (h instanceof FusionReactorRequestHeader$$anon$4Mixin) copy = h;
            }
            FusionReactorRequestHeader$$anon$4Mixin copied = (FusionReactorRequestHeader$$anon$4Mixin) copy;
            // The copy's id must be greater than the GET header's id, and its tags must be a Scala
            // immutable Map.
            assertTrue(copied.id() > id);
            assertTrue(copied.tags() instanceof scala.collection.immutable.Map);
        } finally {
            // Stopping the server in finally frees the port even when an assertion fails.
            server.stop();
        }

        // The remaining checks need no server: each object is built directly, and its mixin must
        // return exactly what it was given.
        Object netty = new DefaultHttpRequest(HttpVersion.HTTP_1_1, HttpMethod.POST, "/orders?x=1");
        assertEquals(HttpMethod.POST, ((FusionReactorDefaultHttpRequestMixin) netty).getMethod());
        assertEquals("/orders?x=1", ((FusionReactorDefaultHttpRequestMixin) netty).getUri());
        // The local client channel exists only to give the upstream event a channel.
        Channel channel = new DefaultLocalClientChannelFactory().newChannel(Channels.pipeline());
        Object event = new UpstreamMessageEvent(channel, netty, null);
        assertSame(netty, ((FusionReactorUpstreamMessageEventMixin) event).getMessage());

        // The empty Java list is converted to a Scala buffer for the parameter types, and the verb
        // GET and path /orders follow it.
        Router.HandlerDef def = new Router.HandlerDef(getClass().getClassLoader(), "", "controllers.Orders", "list",
                scala.collection.JavaConverters.asScalaBufferConverter(Collections.<Class<?>>emptyList()).asScala(), "GET", "", "/orders");
        // Going through Object lets Java accept a cast to a mixin interface that the class itself
        // does not declare.
        assertEquals("controllers.Orders list", ((FusionReactorRouter$HandlerDefMixin) (Object) def).controller() + " "
                + ((FusionReactorRouter$HandlerDefMixin) (Object) def).method());
        Object route = new play.core.Router$Routes$$anon$4(def);
        assertSame(def, ((FusionReactorRouter$Routes$$anon$4Mixin) route).getHandler$1());

        // A tuple built from a and 1 must give back a and 1 from _1 and _2, which makes the text a
        // 1.
        assertEquals("a 1", ((FusionReactorTuple2Mixin) new Tuple2<>("a", 1))._1() + " " + ((FusionReactorTuple2Mixin) new Tuple2<>("a", 1))._2());
        assertEquals("x", ((FusionReactorSomeMixin) (Object) new Some<>("x")).x());
        assertEquals("r", ((FusionReactorRightMixin) (Object) new Right<>("r")).b());
        // $plus adds one pair to an empty immutable HashMap, so size is 1 and get of k is Some(v).
        Object map = new HashMap<String, String>().$plus(new Tuple2<>("k", "v"));
        assertEquals(1, ((FusionReactorHashMapMixin) map).size());
        assertEquals(new Some<>("v"), ((FusionReactorHashMapMixin) map).get("k"));
    }
}
