package com.dorbezo.andinject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.dorbezo.andinject.example.ExampleActivity;
import com.dorbezo.andinject.internal.InjectPoint;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Provider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 1 to 4: the injection part, as an app uses it. */
@RunWith(RobolectricTestRunner.class)
public class InjectionJobsTest {
	public static class Counter {
		int count = 3;
	}

	public static class Plain {
		@Inject Counter counter;
	}

	public static class Label {
		final String text;

		Label(String text) {
			this.text = text;
		}
	}

	public static class LabelProvider implements Provider<Label> {
		@Inject Counter counter;

		@Override
		public Label get() {
			return new Label("count " + counter.count);
		}
	}

	@Retention(RetentionPolicy.RUNTIME)
	public @interface Tagged {
	}

	@Tagged
	public static class Tag {
		String field;
	}

	public static class TagProvider implements AnnotationProvider<Tagged> {
		private String field;

		@Override
		public void set(InjectPoint point, Object obj) {
			field = point.getFieldName();
		}

		@Override
		public Object get() {
			Tag tag = new Tag();
			tag.field = field;
			return tag;
		}

		@Override
		public Class<Tagged> getAnnotationType() {
			return Tagged.class;
		}
	}

	public static class Bound {
		@Inject Counter counter;
		@Inject Plain plain;
		@Inject Label label;
		@Inject Tag badge;
		@Inject @Named("greeting") String greeting;
	}

	@Test
	public void configuredBindingsFillInjectFields() {
		final Counter counter = new Counter();
		Injector injector = AppContext.createInjector(new Configure() {
			@Override
			public void config(Builder builder) {
				builder.add(Counter.class, counter);
				builder.add(Plain.class);
				builder.add(Label.class, new LabelProvider());
				builder.add(Tagged.class, new TagProvider());
				builder.add("greeting", "hello");
			}
		}, RuntimeEnvironment.getApplication());
		AppContext.registerDefaultInjector(injector);
		Bound bound = AppContext.getDefaultInjector().inject(new Bound());

		assertSame(counter, bound.counter);
		assertSame(counter, bound.plain.counter);
		assertSame(bound.plain, AppContext.getDefaultInjector().inject(new Bound()).plain);
		assertEquals("count 3", bound.label.text);
		assertEquals("badge", bound.badge.field);
		assertEquals("hello", bound.greeting);
		try {
			injector = AppContext.createInjector(new Configure() {
				@Override
				public void config(Builder builder) {
					builder.add(Plain.class);
				}
			}, RuntimeEnvironment.getApplication());
			fail();
		} catch (RuntimeException e) {
			assertEquals("type '" + Plain.class.getName() + "' has been registered", e.getMessage());
		}
	}

	@ProvidedBy(WheelProvider.class)
	public interface Wheel {
	}

	public static class WheelProvider implements Provider<Wheel> {
		@Override
		public Wheel get() {
			return new Wheel() {
			};
		}
	}

	@ImplementedBy(Engine.class)
	public interface Motor {
	}

	public static class Engine implements Motor {
		@Inject Gear gear;
	}

	public static class Gear {
	}

	public interface Unbound {
	}

	public static class Car {
		@Inject Wheel wheel;
		@Inject Motor motor;
		@Inject Gear gear;
	}

	public static class Broken {
		@Inject Unbound unbound;
	}

	@Test
	public void typesWithoutBindingAreResolvedByTheirAnnotationsOrConstructor() {
		Injector injector = AppContext.createInjector(new Configure() {
			@Override
			public void config(Builder builder) {
			}
		}, RuntimeEnvironment.getApplication());
		Car car = injector.inject(new Car());

		assertNotNull(car.wheel);
		assertSame(car.gear, ((Engine) car.motor).gear);
		assertSame(car.motor, injector.inject(new Car()).motor);
		try {
			injector.inject(new Broken());
			fail();
		} catch (RuntimeException e) {
			assertEquals("the provider of " + Unbound.class.getName() + " not found", e.getMessage());
		}
	}

	public static class AndroidFields {
		@Inject Context context;
		@Inject Application application;
		@Inject Resources resources;
		@Inject Handler handler;
		@Inject SharedPreferences drafts;
		@Inject @Named("account") SharedPreferences settings;
		@Inject LocationManager location;
		@Inject ActivityManager activity;
		@Inject PowerManager power;
		@Inject AlarmManager alarm;
		@Inject NotificationManager notification;
		@Inject KeyguardManager keyguard;
		@Inject Vibrator vibrator;
		@Inject ConnectivityManager connectivity;
		@Inject WifiManager wifi;
		@Inject InputMethodManager inputMethod;
		@Inject SensorManager sensor;
		@Inject TelephonyManager telephony;
		@Inject AudioManager audio;
	}

	@Test
	public void androidDefaultsAreInjected() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("drafts", Context.MODE_PRIVATE).edit().putString("k", "draft").commit();
		app.getSharedPreferences("account", Context.MODE_PRIVATE).edit().putString("k", "account").commit();
		AppContext.registerDefaultInjector(app);
		AndroidFields fields = AppContext.getDefaultInjector().inject(new AndroidFields());

		assertSame(app, fields.context);
		assertSame(app, fields.application);
		assertSame(app.getResources(), fields.resources);
		assertNotNull(fields.handler);
		assertEquals("draft", fields.drafts.getString("k", null));
		assertEquals("account", fields.settings.getString("k", null));
		for (java.lang.reflect.Field field : AndroidFields.class.getDeclaredFields()) {
			assertNotNull(field.getName(), field.get(fields));
		}
	}

	@Test
	public void smActivityInjectsItsViewsAfterSetContentView() {
		AppContext.registerDefaultInjector((Injector) null);
		ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();

		assertNotNull(AppContext.getDefaultInjector());
		TextView greeting = activity.findViewById(com.dorbezo.andinject.example.R.id.greeting);
		assertEquals("Visit 1", greeting.getText().toString());
		assertEquals(1, activity.getSharedPreferences("visits", Context.MODE_PRIVATE).getInt("count", 0));
	}
}
