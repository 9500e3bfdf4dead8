// Stand-in for the pdxmaps.example server, which can't be had here: HTTPS on 127.0.0.1:443,
// serving the files of one folder. Settings, not code, join the app to it: the JVM's
// javax.net.ssl key and trust stores hold its certificate, and jdk.net.hosts.file maps the host.
package feed

import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.net.InetSocketAddress
import javax.net.ssl.SSLContext

object FeedServer {
    fun start(folder: File): HttpsServer {
        val server = HttpsServer.create(InetSocketAddress("127.0.0.1", 443), 0)
        server.httpsConfigurator = HttpsConfigurator(SSLContext.getDefault())
        server.createContext("/") { exchange ->
            val file = File(folder, exchange.requestURI.path)
            val body = if (file.isFile) file.readBytes() else null
            exchange.sendResponseHeaders(if (body == null) 404 else 200, body?.size?.toLong() ?: -1)
            body?.let { exchange.responseBody.write(it) }
            exchange.close()
        }
        server.start()
        return server
    }
}
