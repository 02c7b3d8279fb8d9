package com.kg.stub;

import com.kg.commons.iMsgServer;
import com.kg.commons.utils.Base64Util;
import com.kg.commons.utils.MD5Util;
import com.kg.commons.utils.SystemParamter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.Deflater;

/**
 * 签章服务器的替身(stand-in for the signature server), 不是真正的签章服务器.
 * 
 * 只在本机回环地址上监听, 按 SignatureServerHttpClient 发来的 iMsgServer 消息的 OPTION 应答:
 * 读取虚拟密钥的印章、比较和修改口令、记录日志、用自己的PKCS12证书签名和验证证书.
 * 数据来自一个文本文件(见 stubs/server.txt), 修改的口令只保存在运行期间.
 * 
 * 启动: java -cp target/classes:target/test-classes com.kg.stub.SignatureServer [端口] [数据文件] [日志文件]
 */
public class SignatureServer {
	private static final String TABLE = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

	// 密钥编号 -> {编号,用户,单位,口令MD5,状态}
	private final Map<String, String[]> keys = new LinkedHashMap<String, String[]>();
	// 密钥编号 -> 印章 {名称,扩展名,宽,高} 及图片
	private final Map<String, List<String[]>> seals = new LinkedHashMap<String, List<String[]>>();
	private final Map<String[], byte[]> images = new LinkedHashMap<String[], byte[]>();
	private final Set<String> revoked = new HashSet<String>();
	private final File log;
	private PrivateKey privateKey;
	private X509Certificate certificate;
	private final HttpServer server;

	public SignatureServer(int port, File data, File log) throws Exception {
		this.log = log;
		for (String line : Files.readAllLines(data.toPath(), StandardCharsets.UTF_8)) {
			if (line.startsWith("#") || line.indexOf('=') < 0) {
				continue;
			}
			String[] f = line.substring(line.indexOf('=') + 1).split(",");
			String type = line.substring(0, line.indexOf('='));
			if ("key".equals(type)) {
				f[3] = MD5Util.stringToMD5(f[3], "GBK");
				keys.put(f[0], f);
				seals.put(f[0], new ArrayList<String[]>());
			} else if ("seal".equals(type)) {
				String[] seal = Arrays.copyOfRange(f, 1, 5);
				seals.get(f[0]).add(seal);
				images.put(seal, Files.readAllBytes(new File(data.getParentFile(), f[5]).toPath()));
			} else if ("revoked".equals(type)) {
				revoked.add(f[0].toLowerCase());
			} else if ("cert".equals(type)) {
				KeyStore ks = KeyStore.getInstance("PKCS12");
				FileInputStream in = new FileInputStream(new File(data.getParentFile(), f[0]));
				ks.load(in, f[1].toCharArray());
				in.close();
				String alias = ks.aliases().nextElement();
				privateKey = (PrivateKey) ks.getKey(alias, f[1].toCharArray());
				certificate = (X509Certificate) ks.getCertificate(alias);
			}
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		iMsgServer msg = new iMsgServer();
		msg.setCharset(SystemParamter.CHARSET);
		msg.MsgVariant(exchange.getRequestBody().readAllBytes());
		iMsgServer reply = new iMsgServer();
		reply.setCharset(SystemParamter.CHARSET);
		try {
			answer(msg, reply);
		} catch (Exception e) {
			reply.MsgTextClear();
			reply.SetMsgByName(iMsgServer.ERROR, e.toString());
		}
		byte[] body = reply.MsgVariant();
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private void answer(iMsgServer msg, iMsgServer reply) throws Exception {
		String option = msg.GetMsgByName("OPTION");
		String sn = msg.GetMsgByName("KEYSN") != null ? msg.GetMsgByName("KEYSN") : msg.GetMsgByName("VIRTUALKEYNUMBER");
		String[] key = keys.get(sn);
		if (key == null) {
			reply.SetMsgByName(iMsgServer.ERROR, "密钥" + sn + "不存在");
		} else if ("GETNETFILESIGNATURES".equals(option)) {
			String haveKey = msg.GetMsgByName("haveKey");
			List<String> list = new ArrayList<String>();
			int i = 0;
			for (String[] seal : seals.get(sn)) {
				byte[] image = images.get(seal);
				if (".bmp".equalsIgnoreCase(seal[1])) {
					image = deflate(image);
				}
				String table = table();
				String data = table + Base64Util.encode(image, SystemParamter.CHARSET, table);
				if (!"1".equals(haveKey)) {
					// 图片字节的MD5: ISO-8859-1 把每个字节原样对应为一个字符
					data = MD5Util.stringToMD5(new String(image, "ISO-8859-1"), "ISO-8859-1") + data;
				}
				list.add(sn + "_" + (i++) + "," + String.join(",", seal) + "," + data);
			}
			reply.SetMsgByName("USERINFO", key[0] + "," + key[1] + "," + key[2] + "," + key[3]);
			reply.SetMsgByName("NETFILESIGNATURES", String.join(";", list));
			reply.SetMsgByName("haveKey", haveKey);
		} else if ("COMPAREPASSWORD".equals(option)) {
			reply.SetMsgByName("KEYSTATUS", key[4]);
			boolean same = key[3].equals(MD5Util.stringToMD5(msg.GetMsgByName("PASSWORD"), "GBK"));
			reply.SetMsgByName("RESULT", same ? "TRUE" : "FALSE");
		} else if ("MODIFYVIRTUALPASSWORD".equals(option)) {
			key[3] = msg.GetMsgByName("NEWPASSWORD");
			reply.SetMsgByName("RESULT", "TRUE");
		} else if ("SAVELOG".equals(option)) {
			StringBuilder line = new StringBuilder();
			for (String name : new String[] { "KEYSN", "SIGNSN", "LOGSORT", "LOGTYPE", "LOGIP", "LOGMEMO",
					"DOCUMENTID", "DOCUMENTNAME" }) {
				line.append(msg.GetMsgByName(name)).append('\t');
			}
			Files.write(log.toPath(), (line + "\n").getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE,
					StandardOpenOption.APPEND);
			reply.SetMsgByName("RESULT", "TRUE");
		} else if ("SIGNCONTEXT".equals(option)) {
			String text = new String(Base64Util.decode(msg.GetMsgByName("CERTTEXT"), "UTF-8", null), "UTF-8");
			Signature signature = Signature.getInstance("SHA1withRSA");
			signature.initSign(privateKey);
			signature.update(text.getBytes(SystemParamter.CHARSET));
			reply.SetMsgByName("SIGNRESULT", Base64Util.encode(signature.sign(), SystemParamter.CHARSET, null));
			reply.SetMsgByName("CERTCONTEXT", Base64Util.encode(certificate.getEncoded(), SystemParamter.CHARSET, null));
		} else if ("VERIFYCERT".equals(option)) {
			byte[] der = Base64Util.decode(msg.GetMsgByName("CERTCONTEXT"), SystemParamter.CHARSET, null);
			X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
					.generateCertificate(new ByteArrayInputStream(der));
			// 根证书: 0 通过, 3 过期, 2 不是本服务器签发; 注销: 1 已注销, 0 未注销
			String root = "2";
			String crl = revoked.contains(cert.getSerialNumber().toString(16)) ? "1" : "0";
			try {
				cert.verify(certificate.getPublicKey());
				try {
					cert.checkValidity();
					root = "0";
				} catch (CertificateExpiredException e) {
					root = "3";
				}
			} catch (GeneralSecurityException e) {
			}
			reply.SetMsgByName("ERRORROOTINFO", root);
			reply.SetMsgByName("ERRORCRLINFO", crl);
		} else {
			reply.SetMsgByName(iMsgServer.ERROR, "不支持的OPTION: " + option);
		}
	}

	/**
	 * 打乱顺序的64个数字, 后接填充符
	 */
	private static String table() {
		List<String> digits = new ArrayList<String>(Arrays.asList(TABLE.split("")));
		Collections.shuffle(digits);
		return String.join("", digits) + "=";
	}

	/**
	 * 不带zlib头的deflate, 与 ServerSignManager.getImage 的 new Inflater(true) 对应
	 */
	private static byte[] deflate(byte[] data) {
		Deflater deflater = new Deflater(Deflater.BEST_COMPRESSION, true);
		deflater.setInput(data);
		deflater.finish();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		while (!deflater.finished()) {
			out.write(buf, 0, deflater.deflate(buf));
		}
		deflater.end();
		return out.toByteArray();
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
		File data = new File(args.length > 1 ? args[1] : "stubs/server.txt");
		File log = new File(args.length > 2 ? args[2] : "target/signature-server.log");
		SignatureServer server = new SignatureServer(port, data, log);
		System.out.println("签章服务器替身: http://127.0.0.1:" + server.getPort() + "/ 数据 " + data + " 日志 " + log);
	}
}
