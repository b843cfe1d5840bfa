/*
 * Principal for token-authenticated requests, named after the user or, when no username is known,
 * after the token itself.
 */
package at.draverel.esl.jersey.security;

import java.security.Principal;

import org.apache.commons.lang.StringUtils;

public class TokenPrincipal implements Principal
{
	private final String userName;
	private final String token;

	public TokenPrincipal( String userName, String token )
	{
		this.userName = userName;
		this.token = token;
	}

	@Override
	public String getName()
	{
		// A null or empty userName falls back to the token; for example, token "abc" gives
		// "token=abc".
		return StringUtils.isNotEmpty(userName) ? userName : String.format("token=%s", token);
	}
}
