/*
 * Describes a module resource file by name and version, together with a pattern string of
 * key[path] entries. When no pattern string is given, a built-in list is used instead. getPatterns
 * filters that string by key and returns the matching paths.
 */
package com.inet.xportal.web.data;

import com.inet.xportal.web.deployer.ConfigureLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.shiro.util.StringUtils;

public class ModuleResDTO
{
	private final String filename;
	private final String pattern;
	private long version = 0l;

	public ModuleResDTO(String filename, String pattern, long version)
	{
		this.filename = filename;
		// The default covers keys such as template, theme, js and less, each followed by a path
		// glob in brackets.
		this.pattern = StringUtils.hasLength(pattern) ? pattern : "template[/template/**] font[/font/**]"
				+ " theme[/css/**] widget[/widget/**] page[/page/**] images[/images/**] js[/js/**]"
				+ " graph[/*.xml] less[/**/*.less] profile[/*.profile] message[/message/*.properties]";
		this.version = version;
	}

	public String getFilename()
	{
		return filename;
	}

	public List<String> getPatterns(String key)
	{
		List<String> patterns = new ArrayList<String>();
		// The pattern string is tokenized again on every call. Each token's first element,
		// trimmed, is compared with key, and its trimmed second element is added only once. A key
		// with no match returns an empty list.
		for (String[] ss : ConfigureLoader.INSTANCE.tokenize(pattern))
		{
			if (ss[0].trim().equals(key))
			{
				if (!patterns.contains(ss[1].trim()))
				{
					patterns.add(ss[1].trim());
				}
			}
		}
		return patterns;
	}

	public long getVersion()
	{
		return version;
	}

	public void setVersion(long version)
	{
		this.version = version;
	}

}
