// Stand-in of the Bridelin storage server: one folder of the principal URL space.
package com.bridelin.security.api;

public interface URLMap
{
}
