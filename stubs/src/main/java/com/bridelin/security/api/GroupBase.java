// Stand-in of the Bridelin storage server: base of the group principals that plug-ins supply.
package com.bridelin.security.api;

public abstract class GroupBase extends PrincipalBase implements Group
{
}
