package daltevex.metatex3.servlet.mt2mml;

/**
 * Exception, thrown by Mt2Mml in case of invalid data.
 */
public class TranslateException extends Exception {
  /**
   * Only a message is kept; no cause can be attached.
   */
  public TranslateException(String s){
    super(s);
  }
}
