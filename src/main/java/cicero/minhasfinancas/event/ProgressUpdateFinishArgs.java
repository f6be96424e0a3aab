/*
 * Mutable pair of a Boolean outcome and a message; Result is boxed, so it can be null and should
 * be checked before unboxing.
 */
package cicero.minhasfinancas.event;

public class ProgressUpdateFinishArgs {

	private String Message;

	public String getMessage() {
		return Message;
	}

	public ProgressUpdateFinishArgs(Boolean Result, String Message) {
		this.Result = Result;
		this.Message = Message;
	}

	public Boolean getResult() {
		return Result;
	}

	public void setMessage(String Message) {
		this.Message = Message;
	}

	public void setResult(Boolean result) {
		Result = result;
	}

	private Boolean Result;

}
