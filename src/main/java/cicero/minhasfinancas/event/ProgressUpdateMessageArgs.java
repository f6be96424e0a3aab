/*
 * Wraps a single progress text, given in the constructor and replaceable later through setMessage.
 */
package cicero.minhasfinancas.event;

/**
 * Mensagem de andamento de um processamento.
 */
public class ProgressUpdateMessageArgs {

	private String Message;

	public ProgressUpdateMessageArgs(String Message) {
		this.Message = Message;
	}

	public String getMessage() {
		return Message;
	}

	public void setMessage(String message) {
		Message = message;
	}
}
