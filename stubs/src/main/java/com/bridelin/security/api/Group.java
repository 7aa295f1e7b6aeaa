// Stand-in of the Bridelin storage server: a group principal.
package com.bridelin.security.api;

public interface Group extends Principal
{
}
