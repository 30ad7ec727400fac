package unnamed;

/**
 * Values represent entities for which calculations can be performed. 
 */
public abstract class Value
{

  /** @return a string representation of the value */
  abstract public String asString();
  
}
