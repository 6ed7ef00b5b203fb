/*
 * An ArrayList of uniforms with lookup by name and a deep clone.
 */
package ie.ralvolin.game.graphics.shader;

import java.util.ArrayList;

public class ShaderUniformList extends ArrayList<ShaderUniform> implements Cloneable
{
    public ShaderUniformList()
    {}
    
    public ShaderUniformList(ShaderUniform initial)
    {
        add(initial);
    }

    public boolean contains(String uniform)
    {
        for(ShaderUniform u : this)
        {
            if(u.getName().equals(uniform))
            {
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * A linear search that returns the first uniform with this name, or null if there is none. The
     * get(ii) calls inside resolve to ArrayList's index version.
     */
    public ShaderUniform get(String uniform)
    {
        for(int ii = 0; ii < size(); ++ii)
        {
            if(get(ii).getName().equals(uniform))
            {
                return get(ii);
            }
        }
        
        return null;
    }
    
    @Override
    public ShaderUniformList clone()
    {
        // Each element is cloned, so changing values in the copy leaves the original list
        // untouched.
        ShaderUniformList clone = new ShaderUniformList();
        
        for(int ii = 0; ii < size(); ++ii)
        {
            clone.add(get(ii).clone());
        }
        
        return clone;
    }
}
