package org.obrinix.utils;

public class ObrinixUtilsConstants {

	// Appended to the name of an input/output step for the synchronizing step the preprocessor adds.
	public static final String JBI_SYNC_SUFFIX = "_sync";

	// Appended to the name of a pipeline step for the transformer step the preprocessor adds.
	public static final String JBI_TRANSFORMER_SUFFIX = "_transformer";
}
