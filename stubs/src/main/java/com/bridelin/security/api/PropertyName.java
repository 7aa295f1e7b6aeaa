// Stand-in of the Bridelin storage server: a property name a principal search is made on.
package com.bridelin.security.api;

public interface PropertyName
{
}
