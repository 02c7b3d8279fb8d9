/*
 * Tests ServerSignManager over HTTP against SignatureServer from stubs. The server starts once per
 * class on a free loopback port, reads stubs/server.txt, and logs to a file in the class's
 * temporary folder. The tests list and load seals for two keys under SERVER_1 and SERVER_0, check
 * and change passwords, decode a cut-off BMP, read the isV8 flag, write a log entry, and map an
 * unknown key, a closed port and a malformed URL to errors. All tests share one server, so a
 * password changed in one test stays changed for the rest of the run.
 */
package com.kg.services.sign.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.kg.commons.KgCommonsError;
import com.kg.commons.KgException;
import com.kg.commons.factory.KgFactory;
import com.kg.commons.factory.NoProxyKgFactory;
import com.kg.commons.utils.Base64Util;
import com.kg.commons.utils.SignatureServerHttpClient;
import com.kg.services.base.beans.KgSignParam;
import com.kg.services.base.beans.enums.ServerType;
import com.kg.services.sign.ISignManager;
import com.kg.services.sign.beans.LogInfo;
import com.kg.stub.SignatureServer;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.Deflater;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * 对本进程中启动的签章服务器替身(stubs/)
 */
public class ServerSignManagerTest {
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();
	public static SignatureServer server;
	public static String url;
	static File log;

	@BeforeClass
	public static void start() throws Exception {
		log = new File(folder.getRoot(), "server.log");
		// Port 0 lets the system pick a free port, and getPort reports the one chosen. Both paths
		// are relative to the working directory.
		server = new SignatureServer(0, new File("stubs/server.txt"), log);
		url = "http://127.0.0.1:" + server.getPort() + "/";
	}

	@AfterClass
	public static void stop() {
		server.stop();
	}

	/**
	 * Selects seal index 0 for document "doc-1" named 合同.pdf. url is filled only by start, so this
	 * works only inside tests.
	 */
	private static KgSignParam param(ServerType type, String keysn, String pwd) {
		return new KgSignParam().setWithIndexByServer(url, type, keysn, pwd, 0, "doc-1", "合同.pdf");
	}

	@Test
	public void listsAndLoadsSealsInBothLayouts() throws Exception {
		// The expected pictures are the raw file bytes. The stub deflates .bmp seals before
		// sending them, so these checks also cover the manager inflating them back.
		byte[] png = Files.readAllBytes(new File("stubs/seal.png").toPath());
		byte[] bmp = Files.readAllBytes(new File("stubs/seal.bmp").toPath());
		ISignManager manager = KgFactory.getManager(ISignManager.class, ISignManager.SealType.SERVER);

		List<SignInfo> k1 = manager.getSignInfos(param(ServerType.SERVER_1, "K001", null));
		assertEquals(2, k1.size());
		assertEquals("公章", k1.get(0).getSignName());
		assertEquals("张三", k1.get(0).getUserName());
		assertEquals("示例单位", k1.get(0).getUnitName());
		assertArrayEquals(png, k1.get(0).getSignData());
		assertArrayEquals(bmp, k1.get(1).getSignData());

		// Under SERVER_0, key K002 lists its bmp seal first and its png seal second, the reverse
		// of K001.
		List<SignInfo> k2 = manager.getSignInfos(param(ServerType.SERVER_0, "K002", null));
		assertEquals("李四", k2.get(0).getUserName());
		assertArrayEquals(bmp, k2.get(0).getSignData());
		assertArrayEquals(png, k2.get(1).getSignData());

		assertEquals("法人章", manager.loadSignInfo(new KgSignParam().setWithNameByServer(url, ServerType.SERVER_0, "K002",
				null, "法人章", "doc-1", "合同.pdf")).getSignName());
		// This starts from index 0, yet loading returns 合同章, the second seal, so the sign value
		// "1" is expected to decide which seal is picked.
		KgSignParam byIndex = param(ServerType.SERVER_1, "K001", null);
		byIndex.setSignVal("1");
		assertEquals("合同章", manager.loadSignInfo(byIndex).getSignName());
	}

	@Test
	public void checksAndChangesPasswords() {
		ISignManager manager = KgFactory.getManager(ISignManager.class, ISignManager.SealType.SERVER);
		// validatePwd reports a wrong password as false. changePwd, on the next lines, throws
		// SYSTEM_PWD_ERROR for the same wrong password instead.
		assertTrue(manager.validatePwd(param(ServerType.SERVER_1, "K002", "654321")));
		assertFalse(manager.validatePwd(param(ServerType.SERVER_1, "K002", "000000")));

		KeySignManagerTest.assertError(KgCommonsError.SYSTEM_PWD_ERROR,
				() -> manager.changePwd(param(ServerType.SERVER_1, "K002", "000000"), "新口令1"));
		// This assumes K002 still has 654321, so the test passes only once per server start.
		manager.changePwd(param(ServerType.SERVER_1, "K002", "654321"), "新口令1");
		assertTrue(manager.validatePwd(param(ServerType.SERVER_1, "K002", "新口令1")));
		assertFalse(manager.validatePwd(param(ServerType.SERVER_1, "K002", "654321")));

		// NoProxyKgFactory returns the bare ServerSignManager, which allows calling _validatePwd.
		// For K003 it is expected to throw a key-invalid error rather than return false.
		ServerSignManager direct = (ServerSignManager) NoProxyKgFactory.getManager(ISignManager.class,
				ISignManager.SealType.SERVER);
		assertTrue(direct._validatePwd(param(ServerType.SERVER_1, "K001", "123456")));
		KeySignManagerTest.assertError(KgCommonsError.iSSERVER_KEYSN_INVALID_ERROR,
				() -> direct._validatePwd(param(ServerType.SERVER_1, "K003", "111111")));
	}

	/**
	 * If getImage does not return within 10 seconds, the test fails instead of hanging on the
	 * truncated input.
	 */
	@Test(timeout = 10000)
	public void truncatedBmpIsASealPictureError() throws Exception {
		byte[] bmp = Files.readAllBytes(new File("stubs/seal.bmp").toPath());
		// Uses raw deflate without a zlib header, the same format the stub sends. Half of the
		// compressed bytes are kept: a BMP that compresses to 800 bytes keeps 400. A buffer the
		// size of the BMP normally holds all of the output in one call.
		Deflater deflater = new Deflater(Deflater.DEFAULT_COMPRESSION, true);
		deflater.setInput(bmp);
		deflater.finish();
		byte[] buf = new byte[bmp.length];
		String cut = Base64Util.encode(Arrays.copyOf(buf, deflater.deflate(buf) / 2), "GBK", null);
		KeySignManagerTest.assertError(KgCommonsError.iSSERVER_SEALPIC_ERROR,
				() -> new ServerSignManager().getImage(".bmp", cut, null));
	}

	@Test
	public void replyWithoutHaveKeyIsNotV8() {
		Map<String, String> paraMap = new HashMap<String, String>();
		paraMap.put("OPTION", "GETNETFILESIGNATURES");
		paraMap.put("iSignatureServerURL", url);
		paraMap.put("VIRTUALKEYNUMBER", "K001");
		Map<String, Object> returnMap = new HashMap<String, Object>();
		SignatureServerHttpClient.sendMsg(paraMap, returnMap);
		assertEquals(Boolean.FALSE, returnMap.get("isV8"));
	}

	@Test
	public void logReachesTheServer() throws Exception {
		LogInfo info = new LogInfo();
		info.setServerUrl(url);
		info.setKeySN("K001");
		info.setSignSN("K001_0");
		info.setLogSort(LogInfo.MESSAGE);
		info.setLogType(LogInfo.SIGNED);
		info.setLogMemo("盖章: 合同.pdf");
		KgFactory.getManager(ISignManager.class, ISignManager.SealType.SERVER).saveLog(info);
		String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
		assertTrue(text, text.startsWith("K001\tK001_0\t00\t13\t"));
		assertTrue(text, text.contains("盖章: 合同.pdf"));
	}

	@Test
	public void errorsOfServerAndUrl() throws Exception {
		ISignManager manager = KgFactory.getManager(ISignManager.class, ISignManager.SealType.SERVER);
		// For an unknown key the stub answers with an error text naming the key, and the
		// KgException message must keep it.
		try {
			manager.getSignInfos(param(ServerType.SERVER_1, "K999", null));
			throw new AssertionError("unknown key accepted");
		} catch (KgException e) {
			assertTrue(e.getMsg(), e.getMsg().contains("K999"));
		}
		// Binds and then releases a port, so connecting to it normally meets no listener and gives
		// iSSERVER_ERROR.
		ServerSocket socket = new ServerSocket(0);
		int closed = socket.getLocalPort();
		socket.close();
		KgSignParam nobody = param(ServerType.SERVER_1, "K001", null);
		nobody.setKeyUrl("http://127.0.0.1:" + closed + "/");
		KeySignManagerTest.assertError(KgCommonsError.iSSERVER_ERROR, () -> manager.getSignInfos(nobody));
		KgSignParam malformed = param(ServerType.SERVER_1, "K001", null);
		// A value with spaces and no scheme must be rejected as a URL error, not tried as a
		// connection.
		malformed.setKeyUrl("127.0.0.1 signature server");
		KeySignManagerTest.assertError(KgCommonsError.iSSERVER_URL_ERROR, () -> manager.getSignInfos(malformed));
	}
}
