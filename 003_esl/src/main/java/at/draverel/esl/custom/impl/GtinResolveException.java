package at.draverel.esl.custom.impl;

import at.draverel.esl.type.Gtin;

/**
 * Thrown by an article source that cannot resolve the given GTIN to an article.
 */
public class GtinResolveException extends Exception {

	public GtinResolveException(Gtin gtin) {
		super(String.format("Could not resolve GTIN %s", gtin));
	}

}
