/*
 * Formats an exception's stack trace into readable text, followed by the exception's message.
 */
package dsp.common;

/**
 * An exception tool class.
 *
 *
 */

public class ExceptionTool
{
	/**
	 * Gets the assertion message.
	 *
	 * @param	e		Input exception.
	 */
	public static String getAssertMsg(Exception e)
	{
		String LINE_SEP = System.lineSeparator();
		if (e == null)
			return "null exceptuion";

        StackTraceElement stackTrace[] = e.getStackTrace();
		String errorMsg = "";
		int idx =0;
		// Each kept frame is prepended, so the output lists outer callers first and the throwing
		// frame last. Frames whose method name contains invoke are dropped but still counted.
		for (StackTraceElement element: stackTrace) {
			String seperateStr;
			if (idx==0)
			{
				seperateStr ="";
			}
			else
			{
				seperateStr =LINE_SEP;
			}
			if (!element.getMethodName().contains("invoke"))
			{
				errorMsg = "Exception thrown from " + element.getMethodName()
						+ " in class " + element.getClassName()
						+ " [on line number " + element.getLineNumber()
						+ " of file " + element.getFileName() + "]" + seperateStr + errorMsg;
			}
			// The walk stops after the first frame from a file whose name contains Test or test,
			// which leaves out every caller beyond it.
			if (element.getFileName() != null && (element.getFileName().contains("Test") || element.getFileName().contains("test")))
			{
				break;
			}
			idx++;
		}

        errorMsg+=LINE_SEP;
        errorMsg+="Exception message: " + e.getMessage();
    	return errorMsg;
	}

}
