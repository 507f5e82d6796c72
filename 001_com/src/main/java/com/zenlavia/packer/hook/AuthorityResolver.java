package com.zenlavia.packer.hook;

public interface AuthorityResolver {
	public String getAuthority(String uri);
}
