/*
 * Runs the seal workflow end to end in main. After SystemUtils.valid passes, it draws a 160 by 160
 * white PNG with a red circle and saves it as the image of two seals in one .key file under
 * target/example. It reads the seals back through the ISignManager for SealType.KEY and loads 公章
 * by name and password. It then draws red text at CENTER_MIDDLE on that seal's image and writes
 * stamped.png. Last, it signs a text with the PKCS12 file named in extParam and verifies the
 * signature against that text and a different one.
 */
import com.kg.commons.factory.KgFactory;
import com.kg.commons.utils.ImageUtils;
import com.kg.commons.utils.SystemUtils;
import com.kg.lang.KgFileUtils;
import com.kg.services.base.beans.KgSignParam;
import com.kg.services.base.beans.KgTextInfo;
import com.kg.services.base.beans.Result;
import com.kg.services.base.beans.enums.TextInfoPosType;
import com.kg.services.cert.CertType;
import com.kg.services.cert.ICertSignature;
import com.kg.services.cert.beans.KgCertificate;
import com.kg.services.sign.ISignManager;
import com.kg.services.sign.impl.SignInfo;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * 示例: 写一个有两枚印章的.key文件, 读出印章并在图片上加文字, 再用PKCS12证书签名和验证.
 * 运行方法见 README.md
 */
public class Example {
	public static void main(String[] args) throws Exception {
		Result licence = SystemUtils.valid();
		// On a failed licence check the message is printed and main returns before any directory
		// or file is created.
		if (licence.isError()) {
			System.out.println("许可检查未通过: " + licence.getErrMsg());
			return;
		}
		File dir = new File("target/example");
		// Creates target/example with any missing parents; an existing directory is left as it is
		// and the run goes on.
		dir.mkdirs();

		// 空白的占位印章图片
		BufferedImage blank = new BufferedImage(160, 160, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = blank.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 160, 160);
		g.setColor(Color.RED);
		g.drawOval(10, 10, 140, 140);
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// The PNG is encoded once; each toByteArray call below returns its own copy of these
		// bytes, so both seals get equal but separate arrays.
		ImageIO.write(blank, "png", png);

		String keyUrl = new File(dir, "example.key").getAbsolutePath();
		String digits = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
		List<SignInfo> seals = new ArrayList<SignInfo>();
		String[] names = { "公章", "合同章" };
		for (int i = 0; i < names.length; i++) {
			SignInfo si = new SignInfo();
			si.setKeyUrl(keyUrl);
			si.setUnitName("示例单位");
			si.setUserName("张三");
			si.setSignName(names[i]);
			si.setSignPwd("123456");
			si.setSignExt(".png");
			si.setSignWidth("160");
			si.setSignHeight("160");
			// 每枚印章自己的65个字符的Base64码表
			si.setSignSn(digits.substring(i + 1) + digits.substring(0, i + 1) + "=");
			si.setSignData(png.toByteArray());
			seals.add(si);
		}
		KgFileUtils.saveSignInfos(seals, "GBK");
		System.out.println("写入 " + keyUrl);

		ISignManager manager = KgFactory.getManager(ISignManager.class, ISignManager.SealType.KEY);
		for (SignInfo si : manager.getSignInfos(new KgSignParam().setByKey(keyUrl))) {
			System.out.println("印章 " + si.getSignIndex() + ": " + si.getSignName() + ", " + si.getUserName() + ", "
					+ si.getUnitName() + ", " + si.getSignData().length + " 字节");
		}
		// Selects the seal by the name and password set in the loop above.
		SignInfo seal = manager.loadSignInfo(new KgSignParam().setWithNameByKey(keyUrl, "123456", "公章"));

		KgTextInfo text = new KgTextInfo("APPROVED 2026", new Font(Font.SANS_SERIF, Font.BOLD, 16));
		text.setPosType(TextInfoPosType.CENTER_MIDDLE);
		text.setFontColor(Color.RED.getRGB());
		List<KgTextInfo> texts = new ArrayList<KgTextInfo>();
		texts.add(text);
		BufferedImage stamped = ImageUtils.addText(ImageUtils.arrange(seal.getSignData()), texts);
		File out = new File(dir, "stamped.png");
		ImageIO.write(stamped, "png", out);
		System.out.println("印章 " + seal.getSignName() + " 加上文字, 写入 " + out.getAbsolutePath());

		Map<String, String> extParam = new HashMap<String, String>();
		extParam.put("CERTPATH", "example/example.p12");
		extParam.put("CERTPWD", "123456");
		// The same extParam map, holding the certificate file path and password, is passed to
		// sign, getCertificate and verifySign.
		ICertSignature signer = KgFactory.getManager(ICertSignature.class, CertType.KEY);
		KgCertificate cert = signer.sign("示例原文", extParam);
		System.out.println("签名 " + cert.getSignedData().length() + " 个字符, 证书 "
				+ signer.getCertificate(cert.getCertContext(), extParam).getSubjectX500Principal().getName());
		// The second check uses a different text, so it is expected to print false.
		System.out.println("验证签名: " + signer.verifySign(cert, "示例原文", extParam)
				+ ", 换一段原文: " + signer.verifySign(cert, "另一段原文", extParam));
	}
}
