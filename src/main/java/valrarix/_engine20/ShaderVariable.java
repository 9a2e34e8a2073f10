/*
 * Holds one resolved shader parameter: its GL location, its component count and the program it
 * belongs to.
 */
package valrarix._engine20;

class ShaderVariable
{
    final ShaderProgram owner;
    public final int location;
    public final int size;
    public ShaderVariable(ShaderProgram owner, String binding, int location, int size)
    {
        this.owner = owner;
        this.location = location;
        this.size = size;
    }
}
