/*
 * Stand-in for kl.toolkit.bean.BaseJsonBean of the kl.toolkit library (its author's own toolkit,
 * which no registry serves). The app only extends it.
 */
package kl.toolkit.bean;

public class BaseJsonBean {
}
