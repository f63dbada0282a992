package com.dorbezo.andinject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorbezo.andinject.example.R;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Provider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules DefaultInjector and DefaultBuilder rest on: resolution order, re-registration, failures. */
@RunWith(RobolectricTestRunner.class)
public class InjectorRulesTest {
	public static class Made {
		final String from;

		public Made() {
			this("constructor");
		}

		Made(String from) {
			this.from = from;
		}
	}

	public static class FromProvidedBy implements Provider<Object> {
		@Override
		public Object get() {
			return new Both("@ProvidedBy");
		}
	}

	@ProvidedBy(FromProvidedBy.class)
	@ImplementedBy(Both.class)
	public static class Both extends Made {
		public Both() {
			super("@ImplementedBy");
		}

		Both(String from) {
			super(from);
		}
	}

	@ProvidedBy(FromProvidedBy.class)
	public static class Bound extends Made {
	}

	public static class Order {
		@Inject Both both;
		@Inject Bound bound;
	}

	@Test
	public void bindingsComeBeforeProvidedByAndProvidedByBeforeImplementedBy() {
		Injector injector = AppContext.createInjector(new Configure() {
			@Override
			public void config(Builder builder) {
				builder.add(Bound.class, new Bound() {
				});
			}
		}, RuntimeEnvironment.getApplication());
		Order order = injector.inject(new Order());

		assertEquals("@ProvidedBy", order.both.from);
		assertEquals("constructor", order.bound.from);
		assertTrue(order.bound.getClass().isAnonymousClass());
	}

	public static class Plain {
	}

	public static class TextHolder {
		@Inject StringBuilder text;
	}

	@Test
	public void instancesAndClassesRegisterOnceWhileProvidersReplace() {
		final Plain second = new Plain();
		Injector injector = AppContext.createInjector(new Configure() {
			@Override
			public void config(Builder builder) {
				builder.add(StringBuilder.class, new Provider<StringBuilder>() {
					public StringBuilder get() {
						return new StringBuilder("first");
					}
				});
				builder.add(StringBuilder.class, new Provider<StringBuilder>() {
					public StringBuilder get() {
						return new StringBuilder("second");
					}
				});
				builder.add(Plain.class, new Plain());
				try {
					builder.add(Plain.class, second);
					fail();
				} catch (RuntimeException e) {
					assertEquals("type '" + Plain.class.getName() + "' has been registered", e.getMessage());
				}
			}
		}, RuntimeEnvironment.getApplication());
		assertEquals("second", injector.inject(new TextHolder()).text.toString());
	}

	public interface Left {
	}

	public interface Right {
	}

	public interface TwoParents extends Left, Right {
	}

	@ProvidedBy(FromProvidedBy.class)
	public interface PlainProvided {
	}

	public interface ChildOfPlainProvided extends PlainProvided {
	}

	public static class Hidden {
		private Hidden() {
		}
	}

	public static class NeedsArgument {
		public NeedsArgument(String value) {
		}
	}

	public static class WithNeedsArgument {
		@Inject NeedsArgument value;
	}

	public static class WithTwoParents {
		@Inject TwoParents value;
	}

	public static class WithChild {
		@Inject ChildOfPlainProvided value;
	}

	public static class WithHidden {
		@Inject Hidden value;
	}

	@Test
	public void typesThatNothingFitsOrBuildsFail() {
		Injector injector = AppContext.createInjector(new Configure() {
			@Override
			public void config(Builder builder) {
			}
		}, RuntimeEnvironment.getApplication());
		Object[] targets = {new WithTwoParents(), new WithChild(), new WithHidden()};
		Class<?>[] types = {TwoParents.class, ChildOfPlainProvided.class, Hidden.class};
		for (int i = 0; i < targets.length; i++) {
			try {
				injector.inject(targets[i]);
				fail(types[i].getName());
			} catch (RuntimeException e) {
				assertEquals("the provider of " + types[i].getName() + " not found", e.getMessage());
			}
		}
		for (int attempt = 0; attempt < 2; attempt++) {
			try {
				injector.inject(new WithNeedsArgument());
				fail();
			} catch (RuntimeException e) {
				assertTrue(e.getCause() instanceof InstantiationException);
			}
		}
	}

	public static class Card extends LinearLayout {
		@Inject @Named("greeting") TextView label;

		public Card(Context context) {
			super(context);
			LayoutInflater.from(context).inflate(R.layout.example, this);
		}
	}

	@Test
	public void viewsInsideAViewAreFoundByTheirNamedId() {
		Application app = RuntimeEnvironment.getApplication();
		AppContext.registerDefaultInjector(app);
		Card card = AppContext.getDefaultInjector().inject(new Card(app));
		assertSame(card.findViewById(R.id.greeting), card.label);
	}
}
