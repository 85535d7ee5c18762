/**
 * 门户网站服务器的替身(stand-in)：POST /APP/HandAction.ashx，表单 un、pwd、ha；
 * ha=0 保存用户 un 的手势密码，ha=1 校验。监听 127.0.0.1:80，密码只存于内存。
 */
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import static java.nio.charset.StandardCharsets.UTF_8;

public class PortalServer {
	public static void main(String[] args) throws Exception {
		Map<String, String> passwords = new HashMap<String, String>();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/APP/HandAction.ashx", exchange -> {
			Map<String, String> form = new HashMap<String, String>();
			for (String pair : new String(exchange.getRequestBody().readAllBytes(), UTF_8).split("&")) {
				String[] kv = pair.split("=", 2);
				if (kv.length == 2) {
					form.put(URLDecoder.decode(kv[0], UTF_8), URLDecoder.decode(kv[1], UTF_8));
				}
			}
			String un = form.getOrDefault("un", ""), pwd = form.getOrDefault("pwd", "");
			String answer;
			if (un.isEmpty()) {
				answer = "{\"result\":0,\"message\":\"请先登录\"}";
			} else if ("0".equals(form.get("ha"))) {
				passwords.put(un, pwd);
				answer = "{\"result\":1}";
			} else if (pwd.equals(passwords.get(un))) {
				answer = "{\"result\":1}";
			} else {
				answer = "{\"result\":0,\"message\":\"密码错误\"}";
			}
			byte[] body = answer.getBytes(UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		System.out.println("PortalServer: http://127.0.0.1:80/APP/HandAction.ashx");
	}
}
