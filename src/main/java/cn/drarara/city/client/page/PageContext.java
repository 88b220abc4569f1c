/*
 * Empty class with no fields or methods.
 */
package cn.drarara.city.client.page;

public class PageContext {
}
