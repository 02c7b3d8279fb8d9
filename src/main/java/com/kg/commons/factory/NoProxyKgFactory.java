/*
 * Creates and caches implementation instances, handing them back directly without a proxy. Each
 * getManager builds a cache key from the requested type's name plus the enum or string. It then
 * looks that key up under a lock on the shared map, creating and storing the instance on the first
 * request, so later calls with the same key get the same object. The enum path derives an
 * implementation class name and passes it to the string path, which loads that name by reflection
 * and calls its no-argument constructor.
 */
package com.kg.commons.factory;

import com.kg.commons.KgCommonsError;
import com.kg.commons.KgException;
import com.kg.lang.KgStringUtils;

import java.util.HashMap;

public class NoProxyKgFactory {
	protected static final HashMap<String, Object > managers = new HashMap<String, Object>();
	
	protected static final boolean single = true;
	
	public static <T> T getManager( Class<T> clazz, Enum managerEnum ){
		String name = clazz.getName();
		if( managerEnum != null )
			name = name + managerEnum.toString();
		
		T action = null;
	
		// The lookup and the creation both run inside one lock, so two threads cannot each create
		// an instance for the same key.
		synchronized(managers){
			action = (T) managers.get(name);
		if( action == null ){
				action = _getManager( clazz, managerEnum );
				if( NoProxyKgFactory.single )
					managers.put(name,action);
			}
		}
			return action;
			
	}
	
	public static <T> T getManager( Class<T> clazz, String subClazz ){
		String name = clazz.getName();
		if( subClazz != null )
			name = name + subClazz.toString();
		T action = null;
	
		synchronized(managers){
			action = (T) managers.get(name);
		if( action == null ){
				action = _getManager( clazz, subClazz );
				if( NoProxyKgFactory.single ) 
					managers.put(name,action);
			}
		}
			return action;
			
	}
	
	protected static <T> T _getManager( Class<T> clazz, String subClazz  ){
		// subClazz is used as a fully qualified class name, while clazz only fixes the return
		// type.
		String className = subClazz;
		T t = null;
		// Loading or construction failures of the four caught kinds are rethrown as KgException
		// with SYSTEM_ERROR.
		try{
			Class<?> _clazz = Class.forName(className);
				t = (T)_clazz.newInstance();
			
			return t;
		}catch( ClassNotFoundException e ){
			throw new KgException( e, KgCommonsError.SYSTEM_ERROR );
		} catch (InstantiationException e) {
			throw new KgException( e, KgCommonsError.SYSTEM_ERROR );
		} catch (IllegalAccessException e) {
			throw new KgException( e, KgCommonsError.SYSTEM_ERROR );
		}catch( IllegalArgumentException e ){
			throw new KgException( e, KgCommonsError.SYSTEM_ERROR );
		}
	}

	protected static <T> T _getManager( Class<T> clazz, Enum managerEnum  ){
		String className = clazz.getName();
		int inx = className.lastIndexOf(".");
		String simpleName = clazz.getSimpleName();
		int x = clazz.getSimpleName().indexOf("I");
		if( x==0 )
			simpleName = simpleName.substring(x+1);
		String enumName = "";
		if(  managerEnum != null )
			enumName = KgStringUtils.capitalize(managerEnum.name().toLowerCase());
		
		// For example, com.a.IUserManager with ADMIN gives com.a.impl.AdminUserManager, and with a
		// null enum it gives com.a.impl.UserManager.
		className = className.substring(0, inx)+".impl."+enumName+simpleName;
		return _getManager( clazz, className );
	}
}
