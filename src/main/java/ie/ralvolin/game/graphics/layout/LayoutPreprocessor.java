/*
 * Expands template markers in layout text line by line before it is parsed: {{name}} placeholders
 * become XML-escaped values looked up in the parameter map, #each repeats its body for each item
 * of a collection, and #if includes or skips its body. A line with a placeholder is only
 * substituted, and each other line is tested for one directive at a time. Block structure rests on
 * recursion: an included #if body or a loop body is run by a nested process call that stops at the
 * first end line. Loop variables are written into the caller's map while a loop runs and removed
 * afterwards.
 */
package ie.ralvolin.game.graphics.layout;

import ie.ralvolin.game.core.utilities.ReflectionUtilities;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringEscapeUtils;

public class LayoutPreprocessor {

	private static final String FOR_LOOP_END_REGEX = "\\{\\{\\s*/each\\s*\\}\\}";

	private static final String
			FOR_LOOP_START_REGEX = "\\{\\{\\s*#each\\s+([\\w\\.].+?)\\s+as\\s+([\\w].+?)\\}\\}";

	private static final String IF_CONDITION_END_REGEX = "\\{\\{\\s*/if\\s*\\}\\}";

	private static final String IF_CONDITION_START_REGEX = "\\{\\{\\s*#if\\s+([\\w\\.].+?)\\s*\\}\\}";
	/**
	 * Needs the name to end in "()", and is tried before the field form because the field pattern
	 * would also match such lines.
	 */
	private static final String IF_METHOD_START_REGEX = "\\{\\{\\s*#if\\s+([\\w\\.].+?\\(\\))\\s*\\}\\}";

	private static final String INCLUDE_REGEX = "\\{\\{\\s*#include\\s+([\\w\\.].+?)\\s*\\}\\}";

	/**
	 * The first character after the braces must be a word character or a dot, so "#" and "/"
	 * directive lines never count as placeholders.
	 */
	private static final String PARAMETER_REGEX = "\\{\\{\\s*([\\w\\.].+?)\\s*\\}\\}";

	private static final String XML_PREAMBLE_REGEX = "<\\?xml\\s+version=\"\\d\\.\\d\"\\s+encoding=\"[\\.]+?\"\\s+\\?>";

	private static final Pattern xmlPreamblePattern = Pattern.compile(XML_PREAMBLE_REGEX);

	private static final Pattern parameterPattern = Pattern.compile(PARAMETER_REGEX);

	private static final Pattern forLoopStartPattern = Pattern.compile(FOR_LOOP_START_REGEX);
	private static final Pattern forLoopEndPattern = Pattern.compile(FOR_LOOP_END_REGEX);
	private static final Pattern ifConditionStartPattern = Pattern.compile(IF_CONDITION_START_REGEX);
	private static final Pattern ifMethodStartPattern = Pattern.compile(IF_METHOD_START_REGEX);
	private static final Pattern ifConditionEndPattern = Pattern.compile(IF_CONDITION_END_REGEX);

	private static final Pattern includeConditionPattern = Pattern.compile(INCLUDE_REGEX);

	/**
	 * Reads and writes through the platform default charset, and every output line ends with "\n".
	 */
	public static InputStream process(InputStream layout, Map<String, Object> parameters) throws IOException {
		InputStreamReader reader = new InputStreamReader(layout);
		BufferedReader buffer = new BufferedReader(reader);
		StringBuilder builder = new StringBuilder();

		process(buffer, parameters, builder);

		return IOUtils.toInputStream(builder.toString());
	}

	private static boolean handleIfCondition(BufferedReader reader, Map<String, Object> parameters, StringBuilder processed) {
		return true;
	}

	/**
	 * Consumes lines through the end tag that closes the current block, counting nested starts so
	 * inner blocks are kept, and returns the text without that end line; lines holding a
	 * placeholder are not counted. Example: "#if a", "/if", "/each" gives depth 1, then 0, then
	 * stops at "/each", returning the first two lines.
	 */
	private static String readBlock(BufferedReader reader) throws IOException {
		StringBuilder block = new StringBuilder();
		int depth = 0;
		String line;
		while((line = reader.readLine()) != null){
			if(!parameterPattern.matcher(line).find()){
				if(forLoopStartPattern.matcher(line).find() || ifConditionStartPattern.matcher(line).find())
					depth++;
				else if(forLoopEndPattern.matcher(line).find() || ifConditionEndPattern.matcher(line).find()){
					if(depth-- == 0)
						break;
				}
			}
			block.append(line).append("\n");
		}
		return block.toString();
	}

	private static void process(BufferedReader reader, Map<String, Object> parameters, StringBuilder processed) throws IOException {

		String line;
		StringBuilder lineBuilder = new StringBuilder();
		Matcher matcher;

		while((line = reader.readLine()) != null){

			lineBuilder.setLength(0);

			matcher = parameterPattern.matcher(line);
			if(matcher.find()){
				int end = 0;
				do{
					// Each placeholder's inner text is resolved against the parameters; a null
					// value writes nothing, and a value such as "A&B" is written as "A&amp;B".
					Object parameter = ReflectionUtilities.getField(line.substring(matcher.start(1), matcher.end(1)), parameters);
					int start = matcher.start();
					lineBuilder.append(line, end, start);
					if(parameter != null)
						lineBuilder.append(StringEscapeUtils.escapeXml(parameter.toString()));
					end = matcher.end();
				} while(matcher.find());
				lineBuilder.append(line, end, line.length());
				processed.append(lineBuilder + "\n");

				// Lines with substitutions are never checked for directives.
				continue;
			}

			matcher = forLoopStartPattern.matcher(line);
			if(matcher.find()){

				Object listObject = ReflectionUtilities.getField(line.substring(matcher.start(1), matcher.end(1)),
						parameters);

				// handle an invalid list parameter
				if(listObject == null || !(listObject instanceof Collection<?>)){
					process(reader, parameters, processed);
					continue;
				}

				Collection<?> list = (Collection<?>)listObject;
				String itemName = line.substring(matcher.start(2), matcher.end(2));
				Object previousItem = null;

				// store the previous parameter if one can be found
				if(parameters.containsKey(itemName)){
					previousItem = parameters.get(itemName);
				}

				// read the loop body once
				String body = readBlock(reader);

				// handle the for loop and repeat process method
				Iterator<?> it = list.iterator();
				// The flag flips before each item, so with three items isEvenIteration is true,
				// false, true.
				boolean even = false;
				while(it.hasNext()){
					if(!even)
						even = true;
					else
						even = false;
					parameters.put(itemName, it.next());
					parameters.put("isEvenIteration", even);
					parameters.put("isOddIteration", !even);
					process(new BufferedReader(new StringReader(body)), parameters, processed);
				}
				parameters.remove(itemName);
				parameters.remove("isEvenIteration");
				parameters.remove("isOddIteration");

				// put the previous parameter back if one was found
				if(previousItem != null){

					parameters.put(itemName, previousItem);
				}

				continue;
			}

			// end of the current loop body
			if(forLoopEndPattern.matcher(line).find()){
				break;
			}

			matcher = ifMethodStartPattern.matcher(line);
			if(matcher.find()){

				ReflectionUtilities.Method method = ReflectionUtilities.getMethod(line.substring(matcher.start(1), matcher.end(1)),
						parameters);

				try {

					// The method must take no arguments and return true. Anything else skips to the
					// matching /if line; an exception skips to the next /if line.
					if(method == null || method.method.getParameterTypes().length != 0 || !(Boolean)method.invoke()){
						// A skipped body is consumed through readBlock, while a taken body is run
						// by a nested call that returns at its /if line.
						readBlock(reader);
					} else
						process(reader, parameters, processed);
				} catch (Exception ex) {
					// if any exception occurs, fail silently
					// by skipping to the next /if
					while((line = reader.readLine()) != null){
						if(ifConditionEndPattern.matcher(line).find()){
							break;
						}
					}
				}
				continue;
			}

			matcher = ifConditionStartPattern.matcher(line);
			if(matcher.find()){
				Object condition = ReflectionUtilities.getField(line.substring(matcher.start(1), matcher.end(1)),
						parameters);

				// Only a Boolean true includes the body; a null or non-Boolean value skips it like
				// false.
				if(condition == null || !(condition instanceof Boolean) || !((Boolean)condition))
					readBlock(reader);
				else
					process(reader, parameters, processed);

				continue;
			}

			if(ifConditionEndPattern.matcher(line).find()){
				break;
			}

			// Lines without markers are copied unchanged.
			processed.append(line + "\n");
		}
	}
}
