/*
 * Static helpers that build Druid DimensionSpec objects. Default specs copy a dimension to an
 * output name, optionally with a value type. Extraction specs pass values through an ExtractionFn.
 * Shorter overloads fill in the missing arguments and delegate to a fuller form, so the defaults
 * for each family live in one place.
 */
package com.inet.xportal.thesis.biolap;

import io.druid.query.dimension.DefaultDimensionSpec;
import io.druid.query.dimension.DimensionSpec;
import io.druid.query.dimension.ExtractionDimensionSpec;
import io.druid.query.extraction.ExtractionFn;
import io.druid.segment.column.ValueType;

import java.util.Collection;
import java.util.List;

import lombok.NonNull;

public class Dimension {

	public static List<DimensionSpec> dimensions(@NonNull Collection<String> dimensions)
	{
		return DefaultDimensionSpec.toSpec(dimensions);
	}
        
	public static List<DimensionSpec> dimensions(@NonNull String... dimensions)
	{
		return DefaultDimensionSpec.toSpec(dimensions);
	}

	public static DimensionSpec dimension(@NonNull String dimension)
	{
		// The output name equals the dimension name and the output type is left null.
		return dimension(dimension, dimension, null);
	}

	public static DimensionSpec dimension(@NonNull String dimension, @NonNull String outputName)
	{
		return dimension(dimension, outputName, null);
	}

	public static DimensionSpec dimension(@NonNull String dimension, @NonNull String outputName, ValueType outputType)
	{
		return new DefaultDimensionSpec(dimension, outputName, outputType);
	}

	public static DimensionSpec extraction(@NonNull String dimension, @NonNull String outputName)
	{
		return extraction(dimension, outputName, null);
	}

	public static DimensionSpec extraction(@NonNull String dimension, @NonNull String outputName, ExtractionFn fn)
	{
		// Passing a null outputType steers the next overload to the ExtractionDimensionSpec
		// constructor without a type.
		return extraction(dimension, outputName, null, fn);
	}

	public static DimensionSpec extraction(@NonNull String dimension, @NonNull String outputName, ValueType outputType, ExtractionFn fn)
	{
		// A null type selects the constructor without a type argument instead of passing null
		// through.
		return (outputType == null) ? new ExtractionDimensionSpec(dimension, outputName, fn)
									: new ExtractionDimensionSpec(dimension, outputName, outputType, fn);
	}

	public static DimensionSpec extraction(@NonNull String dimension, @NonNull String outputName, ValueType outputType, ExtractionFn fn, ExtractionFn optimizedFn)
	{
		// Here a null outputType becomes ValueType.STRING, unlike the four-argument overload,
		// which leaves the type to the constructor it picks.
		return new ExtractionDimensionSpec(dimension, outputName, outputType == null ? ValueType.STRING : outputType, fn, optimizedFn);
	}

}
