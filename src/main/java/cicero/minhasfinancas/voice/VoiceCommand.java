/*
 * Empty class with no fields, constructors or methods of its own.
 */
package cicero.minhasfinancas.voice;

public class VoiceCommand {

}
