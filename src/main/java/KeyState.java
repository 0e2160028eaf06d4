/** Models the state of input keys */
public final class KeyState {
  /**
   * Held stays true from press to release. Pressed is true only for the single update in which the
   * press was applied.
   */
  private boolean held[] = new boolean[KEY_COUNT];
  private boolean pressed[] = new boolean[KEY_COUNT];
  // Produced by calls to queuePress/queueRelease
  private boolean pressQueue[]   = new boolean[KEY_COUNT];
  private boolean releaseQueue[] = new boolean[KEY_COUNT];

  /**
   * The key constants below must stay within 0..KEY_COUNT-1 because they index the arrays.
   */
  public static int KEY_COUNT = 7;

  public static int KEY_LEFT       = 0;
  public static int KEY_RIGHT      = 1;
  public static int KEY_UP         = 2;
  public static int KEY_DOWN       = 3;
  public static int KEY_FIRE       = 4;
  public static int KEY_SOFT_LEFT  = 5;
  public static int KEY_SOFT_RIGHT = 6;
  
  // Starts with all keys released
  public KeyState()  {
    super();

    for (int index = 0; index < KEY_COUNT; index++) {
      held[index] = false;
      pressed[index] = false;
      pressQueue[index] = false;
      releaseQueue[index] = false;
    }
  }
  
  /** Returns key held state */
  public final boolean isHeld (final int key)  {
    return held[key];
  }
  
  /** Returns key press state */
  public final boolean isPressed (final int key)  {
    return pressed[key];
  }
  
  /** Updates */
  public final synchronized void update()  {
    // Update states
    final int keyCount = KeyState.KEY_COUNT;
    for (int index = 0; index < keyCount; index ++) {
      // Apply queued press state
      if (pressQueue[index]) {
        // The press is applied before the release, so a press and a release queued in the same
        // update leave the key not held but still pressed for that update.
        held[index] = true;
      }

      // Apply queued release state
      if (releaseQueue[index]) {
        held[index] = false;
      }
      
      // Pressed during this update
      pressed[index] = pressQueue[index];
      
      // Clear queue
      pressQueue[index] = false;
      // Queues are cleared so each queued event counts in only one update.
      releaseQueue[index] = false;
    }
  }

  /** Queues a key press */
  public final synchronized void queuePress (final int key)  {
    pressQueue[key] = true;
  }

  /** Queues a key release */
  public final synchronized void queueRelease (final int key)  {
    releaseQueue[key] = true;
  }
}
