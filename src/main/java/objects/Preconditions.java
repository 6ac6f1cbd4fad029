package objects;

import java.util.Objects;

public final class Preconditions {
  /**
   * {@link Objects#requireNonNull(Object, String)}로 확인한 뒤 reference를 그대로 반환.
   *
   * @param reference null이 아닌지 확인할 object reference
   * @param errorMessage NPE에 포함할 메시지
   */
  public static <T> T requireNonNull(T reference, String errorMessage){
    Objects.requireNonNull(reference,errorMessage);
    // Returning the argument lets the check sit inline in an assignment.
    return reference;
  }
}
