/*
 * One-method contract that decides from a URL whether to jump.
 */
package other;

public interface IShouldJump {
	public boolean shouldJump(String url);
}
