/*
 * Builds the two tutorial page sets as TutorialPageConfig objects, each with its own skip rule.
 * The page order in each array sets the position indexes the activity compares against its step
 * constants.
 */
package com.drabeza.wp.ui.tutorial;

public class TutorialPageFactory {


    public static TutorialPageConfig createTutorialWithDownload() {

        // Step 4 sits at position 2 here, which TutorialStep4Fragment.INDEX_STEP_4_TUTORIAL must
        // match for the activity's step checks.
        TutorialPageFragment[] tut = {
                new TutorialStep1Fragment(),
                new TutorialStep2Fragment(),
                new TutorialStep4Fragment()
        };


        final TutorialPageConfig tutorialPageConfig = new TutorialPageConfig(tut);

        // Skipping jumps to the last page; skipping from the last page ends the tutorial
        tutorialPageConfig.setOnSkipClickListener(new TutorialPageConfig.OnSkipCallback() {
            @Override
            public int callback(int index) {

                int newIndex;

                // Example with 3 pages: skipping from index 2 returns 3, which ends the tutorial.
                // Skipping from 0 or 1 returns 2, the download page.
                if (index == (tutorialPageConfig.getTotal() - 1)) {
                    newIndex = tutorialPageConfig.getTotal();
                } else {
                    newIndex = tutorialPageConfig.getTotal() - 1;
                }

                return newIndex;
            }
        });

        return tutorialPageConfig;
    }


    public static TutorialPageConfig createTutorialWithoutDownload() {
        TutorialPageFragment[] tut = {
                new TutorialStep1Fragment(),
                new TutorialStep2Fragment()
        };

        final TutorialPageConfig tutorialPageConfig = new TutorialPageConfig(tut);

        // With no download page, skip from any page returns the total of 2, which ends the
        // tutorial at once.
        tutorialPageConfig.setOnSkipClickListener(new TutorialPageConfig.OnSkipCallback() {
            @Override
            public int callback(int index) {
                int newIndex = tutorialPageConfig.getTotal();

                return newIndex;
            }
        });

        return tutorialPageConfig;
    }

}
