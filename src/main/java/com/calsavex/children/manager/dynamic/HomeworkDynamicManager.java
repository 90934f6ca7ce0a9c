/*
 * Abstract subclass of IDynamicManager that adds no members of its own.
 */
package com.calsavex.children.manager.dynamic;

public abstract class HomeworkDynamicManager extends IDynamicManager {

}
