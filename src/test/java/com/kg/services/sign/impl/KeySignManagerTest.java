/*
 * Tests the key-file seal manager against real files in a JUnit temporary folder. writeKeyFile
 * builds a .key file holding one seal per password through KgFileUtils.saveSignInfos. Each test
 * then gets the manager from KgFactory, lists or loads seals from that file, and checks the errors
 * it raises. assertError is also used by ServerSignManagerTest: it returns the caught KgException
 * so the caller can check it further.
 */
package com.kg.services.sign.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.kg.commons.KgCommonsError;
import com.kg.commons.KgException;
import com.kg.commons.factory.KgFactory;
import com.kg.lang.KgFileUtils;
import com.kg.services.base.beans.KgSignParam;
import com.kg.services.sign.ISignManager;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class KeySignManagerTest {
	/**
	 * The i-th password gets NAMES[i], so writeKeyFile takes at most two passwords; a third would
	 * throw ArrayIndexOutOfBoundsException.
	 */
	static final String[] NAMES = { "公章", "合同章" };

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * 用 saveSignInfos 写一个.key文件,每个口令一枚印章
	 */
	static String writeKeyFile(File file, String... pwds) throws Exception {
		String digits = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
		List<SignInfo> sis = new ArrayList<SignInfo>();
		for (int i = 0; i < pwds.length; i++) {
			SignInfo si = new SignInfo();
			// saveSignInfos gets no file argument, so each seal's key URL is the only thing that
			// names the target file; every seal here points at the same file.
			si.setKeyUrl(file.getAbsolutePath());
			si.setUnitName("示例单位");
			si.setUserName("张三");
			si.setSignName(NAMES[i]);
			si.setSignPwd(pwds[i]);
			si.setSignExt(".png");
			si.setSignWidth("40");
			si.setSignHeight("30");
			// The serial number is the 64-character alphabet rotated left by i + 1 characters,
			// followed by "=". For i = 0 it is "BCD…+/A=", and for i = 1 it is "CD…+/AB=", so each
			// seal gets a different one.
			si.setSignSn(digits.substring(i + 1) + digits.substring(0, i + 1) + "=");
			// Widths 40 and 41 give each seal different picture bytes, so a listed seal can be
			// matched to its own picture.
			si.setSignData(image(40 + i));
			sis.add(si);
		}
		KgFileUtils.saveSignInfos(sis, "GBK");
		return file.getAbsolutePath();
	}

	/**
	 * Draws an all-black PNG that is 30 pixels high and pads it with zeros. For example, a
	 * 101-byte PNG becomes (101 + 2) / 3 * 3 = 102 bytes, and a 102-byte one stays 102. The tests
	 * build the expected bytes with this same method, so the padding is part of what they compare.
	 */
	static byte[] image(int width) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(width, 30, BufferedImage.TYPE_INT_RGB), "png", out);
		// 补0到3的倍数个字节,编码后没有填充符,.key文件中图片之后的多余内容会被读进图片
		return Arrays.copyOf(out.toByteArray(), (out.size() + 2) / 3 * 3);
	}

	/**
	 * Passes only if call throws a KgException whose error list contains error. If a KgException
	 * lacks that error, assertTrue fails and prints its errors. If nothing is thrown, an
	 * AssertionError is raised. Any other exception passes straight through.
	 */
	public static KgException assertError(KgCommonsError error, Runnable call) {
		try {
			call.run();
		} catch (KgException e) {
			assertTrue(e.getErrorsByString(), e.getErrors().contains(error));
			return e;
		}
		throw new AssertionError("expected " + error);
	}

	@Test
	public void listsAndLoadsSeals() throws Exception {
		// Seal 公章 is protected by 123456, and seal 合同章 by abc.
		String url = writeKeyFile(folder.newFile("k001.key"), "123456", "abc");
		ISignManager manager = KgFactory.getManager(ISignManager.class, ISignManager.SealType.KEY);

		List<SignInfo> sis = manager.getSignInfos(new KgSignParam().setByKey(url));
		assertEquals(2, sis.size());
		for (int i = 0; i < 2; i++) {
			assertEquals(NAMES[i], sis.get(i).getSignName());
			assertEquals("张三", sis.get(i).getUserName());
			assertEquals("示例单位", sis.get(i).getUnitName());
			// The key serial comes back as the file name without its .key ending.
			assertEquals("k001", sis.get(i).getKeySn());
			assertArrayEquals(image(40 + i), sis.get(i).getSignData());
		}
		// Each seal opens only with its own password, whether it is picked by name or, on the next
		// line, by index 0.
		assertEquals("合同章", manager.loadSignInfo(new KgSignParam().setWithNameByKey(url, "abc", "合同章")).getSignName());
		assertEquals("公章", manager.loadSignInfo(new KgSignParam().setWithIndexByKey(url, "123456", 0)).getSignName());
		// Calls _getSignInfos on a plain KeySignManager, bypassing the factory. It checks that the
		// text form of the listed seals never contains a password.
		assertFalse(new KeySignManager()._getSignInfos(new KgSignParam().setByKey(url)).toString().contains("123456"));
	}

	@Test
	public void refusesWrongPasswordUnknownSealAndMissingFile() throws Exception {
		String url = writeKeyFile(folder.newFile("k002.key"), "123456", "abc");
		ISignManager manager = KgFactory.getManager(ISignManager.class, ISignManager.SealType.KEY);

		// abc is a valid password in this file, but it belongs to 合同章, so using it for 公章 must be
		// a password error. The exception text must not echo the password.
		KgException wrongPwd = assertError(KgCommonsError.SYSTEM_PWD_ERROR,
				() -> manager.loadSignInfo(new KgSignParam().setWithNameByKey(url, "abc", "公章")));
		assertFalse(wrongPwd.toString(), wrongPwd.toString().contains("abc"));
		// An unknown seal name gives a no-seal error, not a password error.
		assertError(KgCommonsError.SYSTEM_NOSIGN_ERROR,
				() -> manager.loadSignInfo(new KgSignParam().setWithNameByKey(url, "abc", "财务章")));
		assertError(KgCommonsError.KEYFILE_NOFOUND_ERROR,
				() -> manager.getSignInfos(new KgSignParam().setByKey(url + ".missing.key")));
		// 写入失败(设备已满)
		try {
			// This relies on the Linux /dev/full device, where every write fails for lack of
			// space. fail raises an AssertionError, which this catch does not take, so it still
			// ends the test.
			writeKeyFile(new File("/dev/full"), "123456");
			fail("saved to /dev/full");
		} catch (KgException e) {
			assertTrue(e.getErrors().contains(KgCommonsError.KEYFILE_UPDATE_ERROR));
		}
	}

	@Test
	public void changesPasswordToMuchShorterOne() throws Exception {
		// The first password is 24 characters long and is changed to a single character.
		String url = writeKeyFile(folder.newFile("k003.key"), "abcdefghijklmnopqrstuvwx", "abc");
		ISignManager manager = KgFactory.getManager(ISignManager.class, ISignManager.SealType.KEY);

		manager.changePwd(new KgSignParam().setWithNameByKey(url, "abcdefghijklmnopqrstuvwx", "公章"), "1");

		List<SignInfo> sis = manager.getSignInfos(new KgSignParam().setByKey(url));
		assertEquals(2, sis.size());
		// After the first seal's password became 23 characters shorter, the second seal's picture
		// still reads back byte for byte.
		assertArrayEquals(image(41), sis.get(1).getSignData());
		assertEquals("公章", manager.loadSignInfo(new KgSignParam().setWithNameByKey(url, "1", "公章")).getSignName());
		assertError(KgCommonsError.SYSTEM_PWD_ERROR, () -> manager
				.loadSignInfo(new KgSignParam().setWithNameByKey(url, "abcdefghijklmnopqrstuvwx", "公章")));
		assertEquals("合同章", manager.loadSignInfo(new KgSignParam().setWithNameByKey(url, "abc", "合同章")).getSignName());
	}
}
