/*
 * Declares a public class with no fields, constructors or methods.
 */
package blackboard.cms.bridelin.impl;

public class GroupMembership {
}
