package dalvilia.eventbaseclasses.utils;

import android.util.Log;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public class ClassUtils
{
	private static final String TAG = "ClassUtils";

	/**
	 * Calls the public static method of that name whose parameters take the arguments, looking in
	 * the class itself before its superclasses. Returns its result, or null when no method fits or
	 * the call throws.
	 */
	public static Object launchMethod(Class<?> clazz, String methodName, Object... args)
	{
		for (Class<?> current = clazz; current != null; current = current.getSuperclass())
		{
			for (Method method : current.getDeclaredMethods())
			{
				int modifiers = method.getModifiers();
				if (method.getName().equals(methodName) && Modifier.isStatic(modifiers) && Modifier.isPublic(modifiers)
						&& accepts(method.getParameterTypes(), args))
				{
					try
					{
						return method.invoke(null, args);
					}
					catch (IllegalAccessException | InvocationTargetException e)
					{
						Log.e(TAG, "Unable to call " + methodName + " on " + clazz, e);
						return null;
					}
				}
			}
		}

		Log.e(TAG, "No method " + methodName + " of " + clazz + " takes these arguments");
		return null;
	}

	private static boolean accepts(Class<?>[] types, Object[] args)
	{
		if (types.length != args.length)
			return false;

		for (int i = 0; i < types.length; i++)
		{
			if (args[i] == null)
			{
				if (types[i].isPrimitive())
					return false;
			}
			// A primitive parameter takes its wrapper, e.g. an Integer fits an int
			else if (!boxed(types[i]).isInstance(args[i]))
			{
				return false;
			}
		}
		return true;
	}

	private static Class<?> boxed(Class<?> type)
	{
		return type.isPrimitive() ? Array.get(Array.newInstance(type, 1), 0).getClass() : type;
	}
}
