/*
 * An empty type with no fields or methods; it serves only as a type name where it is referenced.
 */
package news.buzzgo.core.data.network.bean;

public class AppActiveVo {
}
