package unnamed;

// Marks a handler that runs without a logged-in session.
public interface LoginAction
{
}
