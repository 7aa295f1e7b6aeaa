// Stand-in of the Bridelin storage server: a context that serves a request to one of the store's servlets.
package com.bridelin.security.api;

public interface BridelinServletContext extends HTTPContext
{
}
