/* Stand-in for the game's two web addresses (the rules text and the new-version check): a local HTTP server
   that answers every request, proxied or not, with the file of its folder at the request's path, host and
   query left out; 404 when there is none. Usage: WebServer FOLDER PORT (port 0: a free one). */
package www;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class WebServer
{
    public static HttpServer start(final File folder,int port) throws IOException
    {
        HttpServer server=HttpServer.create(new InetSocketAddress("127.0.0.1",port),0);
        server.createContext("/",new HttpHandler()
        {
            public void handle(HttpExchange exchange) throws IOException
            {
                File file=new File(folder,exchange.getRequestURI().getPath());
                byte[] body=file.isFile()?Files.readAllBytes(file.toPath()):new byte[0];
                exchange.sendResponseHeaders(file.isFile()?200:404,body.length==0?-1:body.length);
                OutputStream out=exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException
    {
        HttpServer server=start(new File(args[0]),Integer.parseInt(args[1]));
        System.out.println("web stand-in on port "+server.getAddress().getPort());
    }
}
