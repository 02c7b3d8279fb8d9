/*
 * Runs a license check that ties a license file to the JVM's CPU instruction-set property. At
 * class load it records whether the OS is Windows, stores the SystemRoot environment variable as
 * the license directory in a system property, and computes a trial deadline. main calls
 * generateLic, which writes iPdf.lic there as the Base64Util encoding of that CPU string. valid
 * compares that file with a fresh encoding, setting OFFICIAL on a match, and with no file checks
 * the trial deadline. The class also offers stream copy helpers and MAC lookup by running network
 * commands.
 */
package com.kg.commons.utils;

import com.kg.commons.KgCommonsError;
import com.kg.services.base.beans.Result;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * SystemUtils
 * 
 * 注重： License的生成只能作用于当前平台运行，不能跨平台运行 
 * 
 * 运行com.kg.commons.utils.SystemUtils生成license,存放到环境变量SystemRoot所指目录下
 */
public class SystemUtils {
	private final static int DEFAULT_BUFFER_SIZE = 1024 * 4;
	private static boolean isWin = true;//Windows为true
	private static String strTableBase64 = "ABCDEFgHIJKLMNOPQRSTUVWXYZabcdefGhijklmnopqrstuvwxyz0123456789+/=";
	/**
	 * Trial deadline in epoch milliseconds, set once by setValidDate and unboxed in valid.
	 */
	private static Long validDate=null;//试用有效期(毫秒)
	private static String time_str = null;//试用有效期，格式: yyyy-MM-dd
	/**
	 * Set to true only by valid after a matching license file is read.
	 */
	public static boolean OFFICIAL = false;//  是否正式环境
	
	static{
		//判别系统是windows平台还是linux平台
		String name = System.getProperty("os.name").toUpperCase();
		// Upper-casing makes the match case-insensitive, so any os.name containing "WINDOW" keeps
		// isWin true.
		if(name.indexOf("WINDOW")==-1){
			isWin = false;
		}
		// This block comes after the field initializers, so the values it sets are not reset by
		// validDate = null or time_str = null.
		setLicPath();
		setValidDate();
	}
	
	/*
	 * 设置试用有效期
	 */
	private static void setValidDate(){ 
		String classPath = SystemUtils.class.getName().replaceAll("\\.","/");
		String path = SystemUtils.class.getResource("/"+classPath+".class").getPath();
		// Finds the file holding this class. For a jar, getPath looks like
		// "file:/opt/app/x.jar!/com/.../SystemUtils.class"; cutting at "!" leaves
		// "file:/opt/app/x.jar", and dropping five characters gives "/opt/app/x.jar".
		int inx = path.indexOf("!");
		if(inx>-1){
			path = path.substring(0,inx);
		}
		if(path.startsWith("file:/")){
			path = path.substring(5);
		}
		File file = new File(path);
		Calendar cla = Calendar.getInstance();
		SimpleDateFormat sim = new SimpleDateFormat("yyyy-MM-dd ");
		if(file.exists()){
			// The trial ends five months after that file's last-modified time; when the path is
			// not found, a fixed date at 23:59:00 is used instead.
			cla.setTimeInMillis(file.lastModified());
			cla.add(Calendar.MONTH, 5);
		}else{
			cla.set(Calendar.SECOND,0);cla.set(Calendar.HOUR_OF_DAY,23);
			cla.set(Calendar.MINUTE, 59);cla.set(Calendar.DAY_OF_MONTH,31);
			cla.set(Calendar.MONTH, 4);cla.set(Calendar.YEAR,2013);
		}
		validDate = cla.getTimeInMillis();
		time_str = sim.format(validDate);
	}
	
	public static String getTime(){
		return time_str;
	}
	
	/*
	 * 设置License存放在路径
	 */
	private static void setLicPath(){ 
		String path = null;
		if(isWin){
			path = System.getenv("SystemRoot");
		}else{
			path = System.getenv("SystemRoot");
		}
		// System.setProperty rejects a null value, so SystemRoot must be set when this class
		// loads.
		System.setProperty("isignature.lic.pdf", path);
	}
	
	/**
	 * 获取CPU信息
	 */
	public static String getCPU(){
		// getlicStr calls getBytes on this value, so license generation and checking need the
		// property to be present.
		return System.getProperty("sun.cpu.isalist");
	}
	
	/**
	 * 获取路径信息
	 */
	public static String getLicPath(){
		return System.getProperty("isignature.lic.pdf");
	}
	
	/**
	 * 判断系统是否Windows系统
	 */
	public static boolean isWinDows(){
		return isWin;
	}
	
	
	/**
	 * 获取MAC信息
	 */
	public String getMacfromOs() {  
        String osName = System.getProperty("os.name");   
        // This check is case-sensitive and reads os.name again instead of using isWin.
        if (osName.indexOf("Windows") != -1) {   
            return getMACfromWindows();   
        } else {   
            return getMACfromLinux();    
        }   
    }  
	  
    /**
	 * 获取MAC信息
	 */
    public String getMACfromWindows() {  
        StringBuilder mac = new StringBuilder();   
        BufferedReader bufferedReader = null;   
        try {   
            Process processn = Runtime.getRuntime().exec("ipconfig -all");   
            bufferedReader = new BufferedReader(new InputStreamReader(processn.getInputStream()));  
            String line = null;   
            while ((line = bufferedReader.readLine()) != null) {   
                if (line.indexOf("Physical Address") != -1) {   
                    // Keeps the last 18 characters of each matching line and joins all matches
                    // with no separator; for "... : 00-1A-2B-3C-4D-5E" that is "
                    // 00-1A-2B-3C-4D-5E", with the leading space.
                    mac.append(line.substring(line.length() -18));   
                }   
            }   
        } catch (IOException e) {   
            // Command failures are rethrown unchecked, so callers need no throws clause.
            throw new RuntimeException(e);   
        } finally {   
            if(bufferedReader!=null){   
                try {   
                    bufferedReader.close();   
                } catch (IOException e) {}   
            }   
        }   
        return mac.toString();   
    }   
    
    /**
	 * 获取MAC信息
	 */
    public String getMACfromLinux() {   
        StringBuilder mac = new StringBuilder();   
        BufferedReader bufferedReader = null;   
        try {   
            Process processn = Runtime.getRuntime().exec("ifconfig eth0");   
            bufferedReader = new BufferedReader(new InputStreamReader(processn.getInputStream()));        
            String line = null;   
            while ((line = bufferedReader.readLine()) != null) {   
                if (line.indexOf("HWaddr") != -1) {   
                    // Same extraction as on Windows, applied to lines of ifconfig output that
                    // contain "HWaddr".
                    mac.append(line.substring(line.length() -18));   
                }   
            }   
        } catch (IOException e) {   
            throw new RuntimeException(e);   
        } finally {   
            if(bufferedReader!=null){   
                try {   
                    bufferedReader.close();   
                } catch (IOException e) {}   
            }   
        }   
        return mac.toString();   
    }  
    
	/**
	 * 获取licStr
	 */
    private static String getlicStr() throws UnsupportedEncodingException{
    	String cpu = SystemUtils.getCPU();
    	// generateLic and valid both call this method, so the stored and recomputed strings match
    	// only when run under the same CPU property.
    	cpu = Base64Util.encode(cpu.getBytes("UTF-8"),"UTF-8",strTableBase64);
		return cpu;
    }
    
    /**
	 * 生成一个Lic文件
	 */
    private static void generateLic() throws IOException{
    	String cpu = getlicStr();
    	String licPath = SystemUtils.getLicPath();
    	FileOutputStream fos = new FileOutputStream(new File(licPath+File.separator+"iPdf.lic"));
    	// No newline is written, which keeps the file equal to the string that valid recomputes.
    	fos.write(cpu.getBytes());
    	fos.close();
    } 
    
    /**
	 * 拷贝IO流
	 */
	public static long copyLarge( InputStream input,OutputStream output)
	        throws IOException {
		byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
	    // The count is a long so streams over 2 GB do not overflow it.
	    long count = 0;
	    int n = 0;
	    while (-1 != (n = input.read(buffer))) {
	        output.write(buffer, 0, n);
	        count += n;
	    }
	    return count;
	}
	
	/**
	 * 拷贝IO流
	 */
	public static int copy(InputStream input,
            OutputStream output)
     throws IOException {
		long count = copyLarge(input, output);
		// Counts above Integer.MAX_VALUE are reported as -1; callers that need the size should use
		// copyLarge.
		if (count > Integer.MAX_VALUE) {
		    return -1;
		}
		return (int) count;
	}
	
	
	/**
	 * 验证系统正式版本文件
	 */
	public static Result valid(){
		// There are three outcomes: matching file sets OFFICIAL, a mismatch or read error gives an
		// error Result, and with no file the trial deadline decides.
		Result result = new Result(false);
		File file = new File(SystemUtils.getLicPath()+File.separator+"iPdf.lic");
		if(file.exists()){
			try {
				FileInputStream fis = new FileInputStream(file);
				ByteArrayOutputStream output = new ByteArrayOutputStream();
				SystemUtils.copy(fis,output);
				String test = new String(output.toByteArray(),"UTF-8");
				// A file made on a machine whose CPU property differs fails here with the
				// usurpation error.
				if(!test.equals(getlicStr())){
					result = new Result(KgCommonsError.SYSTEM_USURPATION_ERROR);
				}else{
					OFFICIAL = true;
				}
			} catch (IOException e) {
				result = new Result(KgCommonsError.SYSTEM_ERROR);
			}
		}else if(System.currentTimeMillis()>validDate){
			result = new Result(KgCommonsError.SYSTEM_TIME_LIMIT_ERROR);
		}else{
			// Inside the trial period the result stays Result(false); only the deadline is
			// printed.
			System.err.println("试用有效期至"+time_str+" 示例公司.");
		}
		return result;
	}
    
    /**
	 * 主函数
	 * @param args
	 * @throws IOException 
	 */
	public static void main(String[] args) throws IOException {
		// Writes a license for the machine it runs on into the SystemRoot directory.
		generateLic();
		System.out.println("生成lic成功");
	}
}
