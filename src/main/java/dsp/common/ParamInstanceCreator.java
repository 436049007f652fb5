package dsp.common;

import com.google.gson.InstanceCreator;

import java.lang.reflect.Type;

/**
 * A class to create param instance for the Param class.
 *
 * The class purpose is to create the param based on the type of the instances.
 *
 */

public class ParamInstanceCreator implements InstanceCreator<Param> {
	public String paramType;
	public String paramVal;

	public ParamInstanceCreator(String paramType, String paramVal) {
		this.paramType = paramType;
		this.paramVal = paramVal;
	}

	/**
	 * Gson calls this for every Param it builds, whatever the requested type. The fixed type and
	 * value remain only where the JSON does not set those fields.
	 */
	@Override
	public Param createInstance(Type type) {
		Param obj = new Param(paramType, paramVal);
		return obj;
	}

}
