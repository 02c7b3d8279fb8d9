package com.kg.commons.factory;

import com.kg.commons.KgCommonsError;
import com.kg.commons.KgException;
import com.kg.commons.KgValidException;
import com.kg.lang.KgStringUtils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class KgFactory { 
	protected static final HashMap<String, Object > managers = new HashMap<String, Object>();
	
	protected static final boolean single = false;
	
	public static <T> T getManager( Class<T> clazz, Enum managerEnum ){
		return _getManager( clazz, managerEnum );
	}
	public static <T> T getManager( Class<T> clazz ){
		return getManager( clazz, null );
	}
	
	protected static <T> T _getManager( Class<T> clazz, Enum managerEnum ){
		String className = clazz.getName();
		int inx = className.lastIndexOf(".");
		String simpleName = clazz.getSimpleName();
		int x = clazz.getSimpleName().indexOf("I");
		if( x==0 )
			simpleName = simpleName.substring(x+1);
		String enumName = "";
		if(  managerEnum != null )
			enumName = KgStringUtils.capitalize(managerEnum.name().toLowerCase());
		
		// Builds the name from the package of clazz plus ".impl.", the capitalized enum name and
		// the simple name less a leading "I". For example, com.a.IUserManager with ADMIN gives
		// com.a.impl.AdminUserManager.
		className = className.substring(0, inx)+".impl."+enumName+simpleName;
		T t = null;
		try{
			Class<?> _clazz = Class.forName(className);
			t = (T)_clazz.newInstance();
			// The caller gets a proxy over the interfaces of the implementation and its superclasses,
			// so the result can be cast only to an interface, never to the impl class.
			t = ( T )new _InvokeManager( t ).getManager();
			return t;
		}catch( Exception e ){
			throw new KgException( e, KgCommonsError.SYSTEM_ERROR );
		}
	}
	
	static class _InvokeManager implements InvocationHandler{
		protected static final HashMap<Object, KgValidException > errors = new HashMap<Object, KgValidException >();
		
		private Object _manager = null;
		
		public _InvokeManager( Object inter ){
			_manager = inter;
		}
		
		public Object getManager(){
			List<Class<?>> interfaces = new ArrayList<Class<?>>();
			for( Class<?> c = _manager.getClass(); c != null; c = c.getSuperclass() )
				interfaces.addAll( Arrays.asList( c.getInterfaces() ) );
			return Proxy.newProxyInstance( _manager.getClass().getClassLoader(), interfaces.toArray( new Class<?>[0] ), this );
		}

		public Object invoke(Object proxy, Method method, Object[] args)
				throws Throwable {
			Object obj = null;
			// Every call on the proxy goes straight to the wrapped instance, with the same
			// arguments; what the instance throws reaches the caller unwrapped.
			try{
				obj = method.invoke( _manager, args );
			}catch( InvocationTargetException e ){
				throw e.getTargetException();
			}
			return obj;
		}
  }
}
