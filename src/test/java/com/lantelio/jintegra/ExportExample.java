package com.lantelio.jintegra;

/**
 * The README's example: a Java object exported by the runtime and called by name through Dispatch,
 * over a loopback connection (Loopback does the listener's part, which the licence gate keeps the
 * runtime from doing).
 */
public class ExportExample
{
    public static class Greeter
    {
        private int calls;

        public String greet(String name)
        {
            calls++;
            return "Hello, " + name;
        }

        public int getCalls()
        {
            return calls;
        }
    }

    public static void main(String[] args) throws Exception
    {
        Loopback.listen();
        Dispatch greeter = new Dispatch(new Greeter(), null);
        System.out.println(greeter.invokeMethodByName("greet", new Object[] {"COM"}));
        System.out.println(greeter.getPropertyByName("calls"));
        Cleaner.release(greeter);
    }
}
