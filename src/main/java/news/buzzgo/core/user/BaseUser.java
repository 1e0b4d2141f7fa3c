/*
 * Empty abstract base that User extends; it declares no members.
 */
package news.buzzgo.core.user;

public abstract class BaseUser {
}
